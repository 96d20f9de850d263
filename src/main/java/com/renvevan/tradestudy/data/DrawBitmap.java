/*
 * Positions a bitmap: x, y, width and height start at 0 and the bitmap at null.
 */
package com.renvevan.tradestudy.data;

import android.graphics.Bitmap;

public class DrawBitmap {
    public int fX;
    public int fY;
    public int fWidth;
    public int fHeight;
    public Bitmap m_bmp;

    public DrawBitmap() {
        fX = 0;
        fY = 0;
        fWidth = 0;
        fHeight = 0;
        m_bmp=null;
    }
}
