/*
 * Redraws itself on a 40 ms loop while attached, and each pass drains the shared screen and camera
 * queues. Each queued frame's tiles are painted at their x and y onto a kept bitmap, and only the
 * newest camera bitmap is kept. Tiles not repeated in a later frame keep their earlier pixels,
 * because that bitmap is recreated only when the frame size changes.
 */
package com.renvevan.tradestudy.ui.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import com.renvevan.tradestudy.data.DrawBitmap;
import com.renvevan.tradestudy.data.DrawBitmap_Queue;
import com.renvevan.tradestudy.libs.MyApplication;

/**
 * Shows the broadcaster's screen, put together from the tiles in m_ImageData_Queue, below the menu bar,
 * and the newest camera picture while m_nCameraView is 1 (small, top right) or 2 (large, centred).
 */
public class BroadcastDrawView extends View {
    private static final int REDRAW_MS = 40;

    private Bitmap m_Frame = null;
    private Canvas m_FrameCanvas = null;
    private Bitmap m_Camera = null;

    /**
     * Each run asks for a redraw and schedules itself again, so onDraw runs about 25 times a
     * second and empties the queues even when nothing else invalidates the view.
     */
    private final Runnable m_Redraw = new Runnable() {
        @Override
        public void run() {
            invalidate();
            postDelayed(this, REDRAW_MS);
        }
    };

    public BroadcastDrawView(Context context, broadcastMain activity) {
        super(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(m_Redraw);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the pending run ends the loop; otherwise it would keep re-posting itself after
        // the view leaves the window.
        removeCallbacks(m_Redraw);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        MyApplication myApplication = MyApplication.getInstance();

        // 화면 타일을 프레임 비트맵에 그린다
        Object item;
        while ((item = myApplication.m_ImageData_Queue.poll()) != null) {
            DrawBitmap_Queue frame = (DrawBitmap_Queue) item;
            // Frames without a positive size are skipped, since Bitmap.createBitmap throws on zero
            // or negative sizes.
            if (frame.fWidth <= 0 || frame.fHeight <= 0) continue;
            if (m_Frame == null || m_Frame.getWidth() != frame.fWidth || m_Frame.getHeight() != frame.fHeight) {
                m_Frame = Bitmap.createBitmap(frame.fWidth, frame.fHeight, Bitmap.Config.ARGB_8888);
                m_FrameCanvas = new Canvas(m_Frame);
            }
            for (Object tile : frame.m_SendData_Queue) {
                DrawBitmap drawBitmap = (DrawBitmap) tile;
                if (drawBitmap.m_bmp != null) m_FrameCanvas.drawBitmap(drawBitmap.m_bmp, drawBitmap.fX, drawBitmap.fY, null);
            }
        }
        while ((item = myApplication.m_CameraData_Queue.poll()) != null) m_Camera = (Bitmap) item;

        int nWidth = getWidth();
        int nTop = myApplication.m_MenuBarHeight;
        if (m_Frame != null) {
            // The height keeps the frame's aspect ratio, and multiplying before dividing keeps
            // precision. For example, a 100x50 frame on a 400-wide view is drawn 400x200 starting
            // at nTop.
            canvas.drawBitmap(m_Frame, null, new Rect(0, nTop, nWidth, nTop + nWidth * m_Frame.getHeight() / m_Frame.getWidth()), null);
        }

        if (m_Camera != null && myApplication.m_nCameraView == 1) {
            int nCamWidth = nWidth / 3;
            // A third of the width at the top right: a 40x20 picture on a 300-wide view covers x
            // 200 to 300 and is 50 high.
            canvas.drawBitmap(m_Camera, null, new Rect(nWidth - nCamWidth, nTop, nWidth, nTop + nCamWidth * m_Camera.getHeight() / m_Camera.getWidth()), null);
        } else if (m_Camera != null && myApplication.m_nCameraView == 2) {
            int nCamHeight = nWidth * m_Camera.getHeight() / m_Camera.getWidth();
            // Centred over the whole view height, not just the area below the menu bar.
            int nCamTop = (getHeight() - nCamHeight) / 2;
            canvas.drawBitmap(m_Camera, null, new Rect(0, nCamTop, nWidth, nCamTop + nCamHeight), null);
        }
    }
}
