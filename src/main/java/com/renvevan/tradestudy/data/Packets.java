package com.renvevan.tradestudy.data;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.PushbackInputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Byte order and field helpers for the packets and the sockets that carry them.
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

    // 문자열을 charset 으로 바꾸되 nMax 바이트 칸에 들어가는 글자까지만 (글자 중간에서 자르지 않는다)
    public static byte[] FitBytes(String str, String charset, int nMax) throws UnsupportedEncodingException {
        byte[] bytes = str.getBytes(charset);
        for (int n = str.length(); bytes.length > nMax; ) bytes = str.substring(0, --n).getBytes(charset);
        return bytes;
    }

    // 받은 값이 없을 때 소켓의 SO_TIMEOUT 동안 한 바이트를 기다려 되돌려 둔다: 서버가 연결을 닫았으면 EOFException
    public static void WaitByte(PushbackInputStream stream) throws IOException {
        try {
            int nByte = stream.read();
            if (nByte < 0) throw new EOFException();
            stream.unread(nByte);
        } catch (SocketTimeoutException e) { }
    }
}
