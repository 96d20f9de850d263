/*
 * Stand-in for the broadcast's three servers, which can't be had here: the main server (sign-in, chat, notice,
 * user list, relay addresses), the screen relay and the sound/camera relay. Written from what the app's clients
 * send and read; it listens on 127.0.0.1 only.
 *
 *   java stubs/server/BroadcastServer.java [--port 9100] [--screen-port 9101] [--sound-port 9102] [--code 1234]
 *        [--notice TEXT] [--screen FILE...] [--wav FILE] [--camera FILE]
 *
 * Every packet is an 8-byte header (time or version, command, body length, param: little-endian shorts) and a
 * body. Typed on standard input: "notice TEXT", "chat NAME TEXT", "chatoff", "chaton", "end".
 */

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

public class BroadcastServer {
    static final Charset EUC_KR = Charset.forName("EUC-KR");
    static final String HOST = "127.0.0.1";
    static final int TILE = 128, BLOCK = 4000, HISTORY = 20;

    static int port = 9100, screenPort = 9101, soundPort = 9102;
    static String code = "1234", notice = "공지사항", wav = null, camera = null;
    static final List<String> screens = new ArrayList<>();

    static final List<Conn> clients = new CopyOnWriteArrayList<>();
    static final Map<String, Integer> users = new LinkedHashMap<>();
    static final List<byte[]> chats = new ArrayList<>(); // old-form bodies (1948) with their time first
    static int memberIndex = 0;

    /** One connection: reads headers and bodies, writes whole packets. */
    static class Conn {
        final Socket socket;
        final DataInputStream in;
        final OutputStream out;
        int cmd, param;

        Conn(Socket socket) throws IOException {
            this.socket = socket;
            in = new DataInputStream(socket.getInputStream());
            out = socket.getOutputStream();
        }

        byte[] read() throws IOException {
            byte[] head = new byte[8];
            in.readFully(head);
            ByteBuffer b = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
            b.getShort();
            cmd = b.getShort() & 0xFFFF;
            int len = b.getShort() & 0xFFFF;
            param = b.getShort() & 0xFFFF;
            byte[] body = new byte[len];
            in.readFully(body);
            return body;
        }

        synchronized void send(int time, int command, int param, byte[] body) {
            ByteBuffer b = ByteBuffer.allocate(8 + body.length).order(ByteOrder.LITTLE_ENDIAN);
            b.putShort((short) time).putShort((short) command).putShort((short) body.length).putShort((short) param).put(body);
            try {
                out.write(b.array());
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            clients.remove(this);
            try { socket.close(); } catch (IOException ignored) { }
        }
    }

    public static void main(String[] args) throws Exception {
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--port": port = Integer.parseInt(args[++i]); break;
                case "--screen-port": screenPort = Integer.parseInt(args[++i]); break;
                case "--sound-port": soundPort = Integer.parseInt(args[++i]); break;
                case "--code": code = args[++i]; break;
                case "--notice": notice = args[++i]; break;
                case "--wav": wav = args[++i]; break;
                case "--camera": camera = args[++i]; break;
                case "--screen": while (i + 1 < args.length && !args[i + 1].startsWith("--")) screens.add(args[++i]); break;
                default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        listen(port, BroadcastServer::serveMain);
        listen(screenPort, BroadcastServer::serveScreen);
        listen(soundPort, BroadcastServer::serveSound);
        System.out.printf("listening on %s: main %d, screen %d, sound %d%n", HOST, port, screenPort, soundPort);

        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = console.readLine()) != null) {
            String[] w = line.trim().split(" ", 3);
            if (w[0].equals("notice") && w.length > 1) {
                notice = line.trim().substring(7);
                broadcast(1957, 0, fixed(notice, 256));
            } else if (w[0].equals("chat") && w.length == 3) {
                chat(w[1], w[2], 255, 255, 0);
            } else if (w[0].equals("chatoff") || w[0].equals("chaton")) { // 채팅 끄기 200, 켜기 100: not kept
                broadcast(1968, w[0].equals("chatoff") ? 200 : 100, chatBody("", "", 0, 0, 0));
            } else if (w[0].equals("end")) {
                broadcast(1956, 0, new byte[0]);
            } else {
                System.out.println("commands: notice TEXT | chat NAME TEXT | chatoff | chaton | end");
            }
        }
        Thread.currentThread().join(); // no more input: keep serving
    }

    interface Handler { void serve(Conn c) throws Exception; }

    static void listen(int p, Handler handler) throws IOException {
        ServerSocket server = new ServerSocket(p, 50, InetAddress.getByName(HOST));
        Thread t = new Thread(() -> {
            while (true) {
                try {
                    Conn c = new Conn(server.accept());
                    new Thread(() -> {
                        try { handler.serve(c); } catch (Exception e) { System.out.println("closed: " + e); }
                        c.close();
                    }).start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        t.setDaemon(true);
        t.start();
    }

    static int now() {
        LocalTime t = LocalTime.now();
        return t.getHour() * 100 + t.getMinute();
    }

    static byte[] fixed(String s, int n) {
        byte[] out = new byte[n];
        byte[] b = s.getBytes(EUC_KR);
        System.arraycopy(b, 0, out, 0, Math.min(n, b.length));
        return out;
    }

    static String text(byte[] b, int from, int n) {
        int end = from;
        while (end < from + n && b[end] != 0) end++;
        return new String(b, from, end - from, EUC_KR).trim();
    }

    static void broadcast(int cmd, int param, byte[] body) {
        for (Conn c : clients) c.send(now(), cmd, param, body);
    }

    /** Sends a chat in the new form to every client and keeps it, in the old form, for those who come later. */
    static void chat(String name, String msg, int r, int g, int b) {
        broadcast(1968, 0, chatBody(name, msg, r, g, b));
        ByteBuffer old = ByteBuffer.allocate(2 + 309).order(ByteOrder.LITTLE_ENDIAN);
        old.putShort((short) now()).put(fixed(name, 50)).put(fixed(msg, 256)).put((byte) r).put((byte) g).put((byte) b);
        synchronized (chats) {
            chats.add(old.array());
            if (chats.size() > HISTORY) chats.remove(0);
        }
    }

    static byte[] chatBody(String name, String msg, int r, int g, int b) {
        byte[] n = name.getBytes(EUC_KR), m = msg.getBytes(EUC_KR);
        ByteBuffer body = ByteBuffer.allocate(5 + n.length + m.length);
        body.put((byte) r).put((byte) g).put((byte) b).put((byte) n.length).put(n).put((byte) m.length).put(m);
        return body.array();
    }

    static byte[] relay(int p) {
        ByteBuffer b = ByteBuffer.allocate(41).order(ByteOrder.LITTLE_ENDIAN);
        b.put(new byte[17]).put(fixed(HOST, 16)).putInt(p).putShort((short) 0).putShort((short) 0);
        return b.array();
    }

    static void serveMain(Conn c) throws IOException {
        while (true) {
            byte[] body = c.read();
            if (c.cmd == 2879) { // 인증: ID 50, 접속코드 50, 유형 8
                String name = text(body, 0, 50);
                boolean ok = text(body, 50, 50).equals(code);
                ByteBuffer ack = ByteBuffer.allocate(24);
                ack.put(fixed(String.valueOf(++memberIndex), 10)).put(fixed(name, 10)).put(fixed(text(body, 100, 8), 3));
                ack.put((byte) (ok ? 0 : 1));
                c.send(now(), 2880, 0, ack.array());
                System.out.printf("sign-in %s: %s%n", name, ok ? "accepted" : "refused");
            } else if (c.cmd == 2882) { // 사용자 등록: 등급은 헤더의 param
                String host = text(body, 17, 20);
                clients.add(c);
                synchronized (users) {
                    users.put(host, c.param);
                    for (Map.Entry<String, Integer> u : users.entrySet()) {
                        ByteBuffer info = ByteBuffer.allocate(72);
                        info.put(new byte[17]).put(fixed(u.getKey(), 20)).put(fixed("0.0.0.0", 16)).put(fixed("0.0.0.0", 16));
                        broadcast(2884, u.getValue(), info.array());
                    }
                }
                c.send(now(), 1957, 0, fixed(notice, 256));
                synchronized (chats) {
                    for (byte[] old : chats) {
                        ByteBuffer b = ByteBuffer.wrap(old).order(ByteOrder.LITTLE_ENDIAN);
                        c.send(b.getShort(), 1948, 0, java.util.Arrays.copyOfRange(old, 2, old.length));
                    }
                }
                c.send(now(), 3881, 0, relay(screenPort));
                c.send(now(), 3881, 1, relay(soundPort));
            } else if (c.cmd == 1968) { // 채팅: R G B, 이름 길이, 이름, 글 길이, 글
                int n = body[3] & 0xFF;
                chat(new String(body, 4, n, EUC_KR), new String(body, 5 + n, body[4 + n] & 0xFF, EUC_KR),
                        body[0] & 0xFF, body[1] & 0xFF, body[2] & 0xFF);
            }
        }
    }

    /** Reads the agent handshake (3879: MAC 12 bytes + connect code). */
    static void handshake(Conn c) throws IOException {
        byte[] body = c.read();
        if (c.cmd != 3879) throw new IOException("expected 3879, got " + c.cmd);
        int got = ByteBuffer.wrap(body, 12, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
        System.out.printf("agent %s joined with code %d on port %d%n", text(body, 0, 12), got, c.socket.getLocalPort());
    }

    /** Reads the app's requests on a thread of their own, handing each command on. */
    static void onCommand(Conn c, java.util.function.IntConsumer handler) {
        Thread t = new Thread(() -> {
            try {
                while (true) {
                    c.read();
                    handler.accept(c.cmd);
                }
            } catch (IOException e) {
                c.close();
            }
        });
        t.setDaemon(true);
        t.start();
    }

    static void serveScreen(Conn c) throws Exception {
        handshake(c);
        boolean[] showing = {true};
        onCommand(c, cmd -> {
            if (cmd == 1942) showing[0] = false;
            if (cmd == 1941 || cmd == 1935) showing[0] = true;
        });
        int id = 0;
        for (int n = 0; !c.socket.isClosed(); n++) {
            if (showing[0] && !screens.isEmpty()) {
                sendFrame(c, ImageIO.read(new File(screens.get(n % screens.size()))), id);
                id = (id + 1) % 256;
            }
            Thread.sleep(1000);
        }
    }

    /** One frame: PNG tiles behind 14-byte headers, announced by 1891 and sent in 4000-byte 1892 blocks. */
    static void sendFrame(Conn c, BufferedImage img, int id) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (int y = 0; y < img.getHeight(); y += TILE) {
            for (int x = 0; x < img.getWidth(); x += TILE) {
                int w = Math.min(TILE, img.getWidth() - x), h = Math.min(TILE, img.getHeight() - y);
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(img.getSubimage(x, y, w, h), "png", png);
                ByteBuffer head = ByteBuffer.allocate(14).order(ByteOrder.LITTLE_ENDIAN);
                head.putShort((short) x).putShort((short) y).putShort((short) w).putShort((short) h).putShort((short) 0).putInt(png.size());
                data.write(head.array());
                png.writeTo(data);
            }
        }
        byte[] all = data.toByteArray();
        ByteBuffer info = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
        info.putShort((short) 0).putShort((short) 0).putShort((short) img.getWidth()).putShort((short) img.getHeight());
        info.putInt(all.length).put((byte) id).put((byte) 1).putShort((short) 0);
        c.send(0, 1891, 0, info.array());
        for (int off = 0; off < all.length; off += BLOCK) {
            int n = Math.min(BLOCK, all.length - off);
            ByteBuffer block = ByteBuffer.allocate(BLOCK + 8).order(ByteOrder.LITTLE_ENDIAN);
            block.putShort((short) n).putInt(off).put(all, off, n).position(BLOCK + 6);
            block.put((byte) id).put((byte) 0);
            c.send(0, 1892, 0, block.array());
        }
    }

    static void serveSound(Conn c) throws Exception {
        handshake(c);
        boolean[] cam = {false};
        onCommand(c, cmd -> {
            if (cmd == 1969) cam[0] = !cam[0];
        });
        byte[] pcm = new byte[0];
        if (wav != null) {
            try (AudioInputStream audio = AudioSystem.getAudioInputStream(new File(wav))) {
                pcm = audio.readAllBytes();
            }
        }
        byte[] picture = camera == null ? null : Files.readAllBytes(new File(camera).toPath());
        int chunk = 2210; // 0.1 s of 16-bit mono 11050 Hz
        for (int off = 0, tick = 0; !c.socket.isClosed(); tick++) {
            if (pcm.length > 0) {
                int n = Math.min(chunk, pcm.length - off);
                c.send(0, 1955, 0, java.util.Arrays.copyOfRange(pcm, off, off + n));
                off = (off + n) % pcm.length;
            }
            if (cam[0] && picture != null && tick % 5 == 0) c.send(0, 1969, 0, picture);
            Thread.sleep(100);
        }
    }
}
