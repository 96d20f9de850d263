/*
 * Renders the live BroadcastDrawView into a bitmap and checks pixels for camera modes 0, 1 and 2.
 * Before drawing, it queues a 100x50 frame whose right half is a red tile, plus a 40x20 green
 * camera picture. Only the first draw drains the queues, so the later draws depend on the view
 * keeping its frame and camera bitmaps.
 */
package com.renvevan.tradestudy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.renvevan.tradestudy.data.DrawBitmap;
import com.renvevan.tradestudy.data.DrawBitmap_Queue;
import com.renvevan.tradestudy.libs.MyApplication;
import com.renvevan.tradestudy.ui.activities.broadcastMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BroadcastDrawViewTest {
    private static Bitmap solid(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void drawsTheFrameBelowTheMenuBarAndTheCameraByItsMode() {
        MyApplication app = MyApplication.getInstance();
        broadcastMain screen = Robolectric.buildActivity(broadcastMain.class).setup().get();
        // Runs the pending layout so the view has its size before w and h are read.
        shadowOf(Looper.getMainLooper()).idle();
        View view = ((FrameLayout) screen.findViewById(R.id.broadLayout)).getChildAt(0);
        int w = view.getWidth(), h = view.getHeight();

        app.m_MenuBarHeight = 30;
        DrawBitmap tile = new DrawBitmap();
        tile.fX = 50;
        tile.m_bmp = solid(50, 50, Color.RED);
        DrawBitmap_Queue frame = new DrawBitmap_Queue();
        frame.fWidth = 100;
        frame.fHeight = 50;
        frame.m_SendData_Queue.add(tile);
        app.m_ImageData_Queue.add(frame);
        app.m_CameraData_Queue.add(solid(40, 20, Color.GREEN));

        app.m_nCameraView = 0;
        // Mode 0: the frame is drawn w wide and w/2 high from y 30. Its right half is red, its
        // empty left half stays transparent (0), and nothing is drawn above y 30.
        Bitmap shown = draw(view);
        assertEquals(Color.RED, shown.getPixel(w - 5, 32));
        assertEquals(Color.RED, shown.getPixel(w / 2 + 2, 30 + w / 2 - 2));
        assertEquals(0, shown.getPixel(w / 2 - 2, 30 + w / 4));
        assertEquals(0, shown.getPixel(w - 5, 28));

        app.m_nCameraView = 1;
        // Mode 1: the camera covers the top-right third, w/3 wide and w/6 high, with the red frame
        // still showing just left of it.
        shown = draw(view);
        assertEquals(Color.GREEN, shown.getPixel(w - 5, 32));
        assertEquals(Color.RED, shown.getPixel(w - w / 3 - 5, 32));

        app.m_nCameraView = 2;
        // Mode 2: the camera is w wide and w/2 high, centred on h/2. Three pixels above it, the
        // left edge shows only the frame's transparent half.
        shown = draw(view);
        assertEquals(Color.GREEN, shown.getPixel(5, h / 2));
        assertEquals(0, shown.getPixel(5, (h - w / 2) / 2 - 3));
    }
}
