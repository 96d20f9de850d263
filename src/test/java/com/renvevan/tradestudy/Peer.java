package com.renvevan.tradestudy;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

/** Test helper: the server side of one loopback port, speaking 8-byte headers (time, command, length, param). */
public class Peer implements Closeable {
    public static final Charset EUC_KR = Charset.forName("EUC-KR");
    private final ServerSocket server;

    public Peer() throws IOException {
        // Port 0 lets the system pick a free port, and the backlog is 5. The 5000 ms timeout makes
        // accept() throw SocketTimeoutException instead of hanging a test.
        server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        server.setSoTimeout(5000);
    }

    public int port() {
        return server.getLocalPort();
    }

    public Conn accept() throws IOException {
        return new Conn(server.accept());
    }

    /** True when nobody connects for the given time. */
    public boolean unused(int ms) throws IOException {
        // A connection that does arrive is closed at once by the try-with-resources and counts as
        // used. The finally block restores 5 s, so later accept() calls wait as usual.
        server.setSoTimeout(ms);
        try (Socket s = server.accept()) {
            return false;
        } catch (SocketTimeoutException e) {
            return true;
        } finally {
            server.setSoTimeout(5000);
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    /**
     * Each header field is masked with 0xFFFF, so it always lies in 0..65535.
     */
    public static class Packet {
        public int time, cmd, param;
        public byte[] body;
    }

    public static class Conn implements Closeable {
        private final Socket socket;
        private final DataInputStream in;

        Conn(Socket socket) throws IOException {
            this.socket = socket;
            socket.setSoTimeout(5000);
            in = new DataInputStream(socket.getInputStream());
        }

        /**
         * The header order is time, command, body length, param, and the body is exactly as long
         * as the header says, with zero giving an empty array. readFully throws EOFException if
         * the stream ends partway through a packet, and the socket timeout gives up after 5 s.
         */
        public Packet read() throws IOException {
            byte[] head = new byte[8];
            in.readFully(head);
            ByteBuffer b = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
            Packet p = new Packet();
            p.time = b.getShort() & 0xFFFF;
            p.cmd = b.getShort() & 0xFFFF;
            p.body = new byte[b.getShort() & 0xFFFF];
            p.param = b.getShort() & 0xFFFF;
            in.readFully(p.body);
            return p;
        }

        /** True when nothing arrives for the given time. */
        public boolean quiet(int ms) throws IOException {
            socket.setSoTimeout(ms);
            try {
                // A single byte is read. A timeout or end of stream (-1) gives true, and a byte
                // that does arrive gives false; that byte is consumed and no longer in the stream.
                return in.read() < 0;
            } catch (SocketTimeoutException e) {
                return true;
            } finally {
                socket.setSoTimeout(5000);
            }
        }

        /** True when the other side closes the connection. */
        public boolean closed() throws IOException {
            // Drains packets until end of stream or a socket error. A peer that stays open but
            // silent ends in SocketTimeoutException after 5 s, which propagates rather than
            // returning false.
            try {
                while (true) read();
            } catch (EOFException | java.net.SocketException e) {
                return true;
            }
        }

        /**
         * Every field is cut to 16 bits, so a body longer than 65535 bytes is sent with its length
         * wrapped.
         */
        public void send(int time, int cmd, int param, byte[] body) throws IOException {
            ByteBuffer b = ByteBuffer.allocate(8 + body.length).order(ByteOrder.LITTLE_ENDIAN);
            b.putShort((short) time).putShort((short) cmd).putShort((short) body.length).putShort((short) param).put(body);
            socket.getOutputStream().write(b.array());
        }

        @Override
        public void close() throws IOException {
            socket.close();
        }
    }

    /**
     * The result is n zero-filled bytes, for example fixed("7", 10) gives '7' followed by nine
     * zeros. An encoded string longer than n makes arraycopy throw.
     */
    public static byte[] fixed(String s, int n) {
        byte[] out = new byte[n];
        byte[] b = s.getBytes(EUC_KR);
        System.arraycopy(b, 0, out, 0, b.length);
        return out;
    }

    /**
     * Decoding stops at the first zero byte or after n bytes, whichever comes first.
     */
    public static String text(byte[] b, int from, int n) {
        int end = from;
        while (end < from + n && b[end] != 0) end++;
        return new String(b, from, end - from, EUC_KR);
    }

    /**
     * An Integer becomes one byte, its low 8 bits; any other part type throws ClassCastException.
     * For example, cat(1, new byte[]{2, 3}) gives 01 02 03.
     */
    public static byte[] cat(Object... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object p : parts) {
            if (p instanceof byte[]) out.write((byte[]) p, 0, ((byte[]) p).length);
            else out.write((Integer) p);
        }
        return out.toByteArray();
    }

    /** Little-endian int. */
    public static byte[] le(int v) {
        // For example, le(1234) gives D2 04 00 00.
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(v).array();
    }
}
