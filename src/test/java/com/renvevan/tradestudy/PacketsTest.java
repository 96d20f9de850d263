/*
 * Checks Packets' byte-order helpers against hand-worked bytes. For example, {1,2,0,0} is 1 +
 * 2·256 = 513 little-endian and 0x01020000 big-endian, and 1234 = 0x04D2 is written as D2 04 00
 * 00.
 */
package com.renvevan.tradestudy;

import static org.junit.Assert.*;

import com.renvevan.tradestudy.data.Packets;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.nio.ByteOrder;

public class PacketsTest {
    @Test
    public void byteOrderRules() throws Exception {
        byte[] le = {1, 2, 0, 0};
        assertEquals(513, Packets.byteToInt(le, ByteOrder.LITTLE_ENDIAN));
        assertEquals(0x01020000, Packets.byteToInt(le, ByteOrder.BIG_ENDIAN));
        assertArrayEquals(new byte[]{(byte) 0xD2, 0x04, 0, 0}, Packets.intTobyte(1234, ByteOrder.LITTLE_ENDIAN));

        // The stream is consumed in order: A0 0F gives 0x0FA0 = 4000, then 10 00 00 00 gives 16.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(new byte[]{(byte) 0xA0, 0x0F, 0x10, 0, 0, 0}));
        assertEquals(4000, Packets.byteToShort(in, ByteOrder.LITTLE_ENDIAN));
        assertEquals(16, Packets.byteToInt(in, ByteOrder.LITTLE_ENDIAN));

        // Offset 1 skips the leading 9, and FF FF reads as 65535 because it is unsigned. From
        // offset 3, the bytes 2C 01 00 00 give 0x012C = 300.
        byte[] tile = {9, (byte) 0xFF, (byte) 0xFF, 0x2C, 0x01, 0, 0};
        assertEquals(65535, Packets.ByteArrayUnsignedShortToint(tile, 1));
        assertEquals(300, Packets.ByteArrayintToint(tile, 3, ByteOrder.LITTLE_ENDIAN));
    }
}
