/*
 * Pairs an end flag and a rectangle with a first-in, first-out queue of arbitrary objects, backed
 * by an unbounded LinkedList.
 */
package com.renvevan.tradestudy.data;

import java.util.LinkedList;
import java.util.Queue;

public class DrawBitmap_Queue {
    public int bEnd;
    public int fX;
    public int fY;
    public int fWidth;
    public int fHeight;
    public Queue<Object > m_SendData_Queue=new LinkedList<>();
    public DrawBitmap_Queue() {
        bEnd = 0;
        fX = 0;
        fY = 0;
        fWidth = 0;
        fHeight = 0;

    }
}
