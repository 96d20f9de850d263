package com.renvevan.tradestudy.data;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Byte order helpers for the packet fields.
 */
public class Packets {
    public static int byteToInt(byte[] bytes, ByteOrder order) {
        return ByteBuffer.wrap(bytes, 0, 4).order(order).getInt();
    }

    public static int byteToInt(DataInputStream stream, ByteOrder order) throws IOException {
        byte[] bytes = new byte[4];
        stream.readFully(bytes);
        return byteToInt(bytes, order);
    }

    public static short byteToShort(DataInputStream stream, ByteOrder order) throws IOException {
        byte[] bytes = new byte[2];
        stream.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(order).getShort();
    }

    public static byte[] intTobyte(int nValue, ByteOrder order) {
        return ByteBuffer.allocate(4).order(order).putInt(nValue).array();
    }

    // 리틀엔디언 2바이트 → 부호 없는 정수
    public static int ByteArrayUnsignedShortToint(byte[] bytes, int nOffset) {
        return (bytes[nOffset] & 0xFF) + (bytes[nOffset + 1] & 0xFF) * 256;
    }

    public static int ByteArrayintToint(byte[] bytes, int nOffset, ByteOrder order) {
        return ByteBuffer.wrap(bytes, nOffset, 4).order(order).getInt();
    }
}
