/*
 * Pairs a command number with its payload object, which is stored as the same reference.
 */
package com.renvevan.tradestudy.data;

public class PacketData {
    public int m_nCommand;
    public Object m_SendData;

    public PacketData(int nCommand, Object buffer) {
        this.m_nCommand=nCommand;
        this.m_SendData=buffer;
    }
}
