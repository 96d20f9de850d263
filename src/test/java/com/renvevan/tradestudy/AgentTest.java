/*
 * Checks the agent connections. After sign-in the main server sends 3881 with a relay port, the
 * app connects to that relay and sends 3879 first. The tests then drive screen frames, sound,
 * camera data and chat through the relay. They check the shared queues, the order of the packets
 * the app sends back, and the disconnect toast when the relay ends or closes.
 */
package com.renvevan.tradestudy;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioTrack;

import com.renvevan.tradestudy.data.DrawBitmap;
import com.renvevan.tradestudy.data.DrawBitmap_Queue;
import com.renvevan.tradestudy.data.PacketData;
import com.renvevan.tradestudy.libs.tcpClient.AgentSocketClient_Screen;
import com.renvevan.tradestudy.libs.tcpClient.AgentSocketClient_Sound;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class AgentTest extends LiveBase {
    private Peer relay;

    /** Signed in, then the relay of the given kind (0 screen, 1 sound) announced and its handshake read. */
    private Peer.Conn agent(int param) throws Exception {
        Peer.Conn c = signedIn("7");
        relay = new Peer();
        c.send(0, 3881, param, channel(relay.port()));
        Peer.Conn agent = accept(relay);
        assertEquals(3879, agent.read().cmd);
        return agent;
    }

    @Override
    @After
    public void stopApp() throws Exception {
        super.stopApp();
        // Every test assigns relay, either through agent or directly, so it is set by the time
        // this runs.
        relay.close();
    }

    /**
     * Little-endian 16-bit values: shorts(1, 2) gives 01 00 02 00.
     */
    private static byte[] shorts(int... values) {
        ByteBuffer b = ByteBuffer.allocate(values.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int v : values) b.putShort((short) v);
        return b.array();
    }

    /**
     * One screen data block: the slice length as a short, the offset, then a fixed 4000-byte area
     * holding the zero-padded slice, then the frame id and 0. For example, offset 4000 of 5000
     * bytes gives n = 1000 and 3000 bytes of padding.
     */
    private static byte[] block(int offset, byte[] data, int id) {
        int n = Math.min(4000, data.length - offset);
        return Peer.cat(shorts(n), Peer.le(offset), ByteBuffer.allocate(4000).put(data, offset, n).array(), id, 0);
    }

    @Test
    public void screenBlocksBecomeAFrameStopAndResumeHideAndShowDropEnds() throws Exception {
        Peer.Conn s = agent(0);
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/icon_android.png"));
        byte[] data = new byte[0];
        // Each of the 30 tile records is five shorts (x = i*10, y = 20, 48, 48, 0), then the PNG
        // length and the PNG itself, so tile 3 has x 30 and y 20.
        for (int i = 0; i < 30; i++) data = Peer.cat(data, shorts(i * 10, 20, 48, 48, 0), Peer.le(png.length), png);
        // Frame header: 400x80, the total data length and frame id 5, which matches the id in each
        // block.
        s.send(0, 1891, 0, Peer.cat(shorts(0, 0, 400, 80), Peer.le(data.length), 5, 1, 0, 0));
        // The block at offset 4000 arrives first, so the frame has to be put together by offset,
        // not by arrival order.
        s.send(0, 1892, 0, block(4000, data, 5));
        Thread.sleep(300);
        assertTrue(app.m_ImageData_Queue.isEmpty()); // a frame shows only once all its blocks are in
        s.send(0, 1892, 0, block(0, data, 5));
        waitFor(() -> !app.m_ImageData_Queue.isEmpty());

        DrawBitmap_Queue frame = (DrawBitmap_Queue) app.m_ImageData_Queue.poll();
        assertEquals(400, frame.fWidth);
        assertEquals(80, frame.fHeight);
        assertEquals(30, frame.m_SendData_Queue.size());
        DrawBitmap tile = (DrawBitmap) frame.m_SendData_Queue.toArray()[3];
        assertEquals(30, tile.fX);
        assertEquals(20, tile.fY);
        assertEquals(Color.rgb(61, 220, 132), tile.m_bmp.getPixel(24, 24));

        // Stopping the activity sends 1942. Restarting it sends 1941 and then 1935, in that order.
        controller.pause().stop();
        assertEquals(1942, s.read().cmd);
        controller.restart().resume();
        assertEquals(1941, s.read().cmd);
        assertEquals(1935, s.read().cmd);

        // 1937 from the relay ends the screen agent: a disconnect toast appears and the socket is
        // closed.
        s.send(0, 1937, 0, new byte[0]);
        until(() -> "Agent Screen 소켓 연결이 끊어졌습니다.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(s.closed());
    }

    @Test
    public void soundPlaysOnceFifteenWaitAndDropsFiveFromTwentyThenEndsOnceWhenTheRelayCloses() throws Exception {
        // A thread-safe list, because the audio listener adds from the playback thread while the
        // test reads.
        List<Byte> played = new CopyOnWriteArrayList<>();
        AudioTrack[] tracks = new AudioTrack[1];
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> { played.add(data[0]); tracks[0] = track; });
        // 25 two-byte buffers are queued before the sound agent starts, each tagged with its index
        // in byte 0.
        for (int i = 0; i < 25; i++) app.m_SoundData_Queue.add(new byte[]{(byte) i, 0});
        Peer.Conn s = agent(1);
        waitFor(() -> app.m_SoundData_Queue.size() == 14);
        Thread.sleep(200);
        // Of the 25 buffers, 0 plays, 1 to 5 are dropped, 6 to 10 play, and 11 to 24 stay queued.
        // That leaves the 14 waited for.
        assertEquals(List.of((byte) 0, (byte) 6, (byte) 7, (byte) 8, (byte) 9, (byte) 10), played);

        // A buffer from the relay is appended at the queue's end, while the next one played is
        // still 11.
        s.send(0, 1955, 0, new byte[]{99, 0});
        waitFor(() -> played.size() == 7);
        assertEquals(11, (byte) played.get(6));
        assertEquals(99, ((byte[]) ((java.util.LinkedList<Object>) app.m_SoundData_Queue).getLast())[0]);

        s.close(); // the relay closes the connection: one disconnect, and the track is released
        Thread.sleep(100);
        // Releasing the track moves its state to STATE_UNINITIALIZED.
        until(() -> AudioTrack.STATE_UNINITIALIZED == tracks[0].getState());
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Agent Sound 소켓 연결이 끊어졌습니다.", ShadowToast.getTextOfLatestToast());
    }

    /** Runs an agent client's run() on its own thread; get() rethrows what escaped it. */
    private static FutureTask<Object> start(Callable<Object> run) {
        FutureTask<Object> task = new FutureTask<>(run);
        new Thread(task).start();
        return task;
    }

    @Test
    public void agentChatsFitTheirBodyAndStopFromAnotherThreadEndsTheLoop() throws Exception {
        relay = new Peer();
        app.m_strConnectCode = "1234";
        String chat = "가".repeat(200); // 400 bytes in EUC-KR
        // A client run without the activity, with an update listener that ignores everything.
        AgentSocketClient_Screen screenClient = new AgentSocketClient_Screen("127.0.0.1", relay.port(), (code, data) -> { });
        FutureTask<Object> screenRun = start(() -> { screenClient.run(); return null; });
        Peer.Conn s = relay.accept();
        assertEquals(3879, s.read().cmd);
        screenClient.Send_Chatting(1928, chat);
        screenClient.Send_Message(new PacketData(1942, "0"));
        // 200 two-byte characters are cut to a 256-byte body (128 characters), and the chat
        // arrives before the message sent after it.
        assertEquals("가".repeat(128), Peer.text(s.read().body, 0, 256));
        assertEquals(1942, s.read().cmd);
        // Stopped from the test thread; get with a timeout fails if run() never returns.
        screenClient.stopClient();
        screenRun.get(5, TimeUnit.SECONDS);

        AgentSocketClient_Sound soundClient = new AgentSocketClient_Sound("127.0.0.1", relay.port(), (code, data) -> { });
        FutureTask<Object> soundRun = start(() -> { soundClient.run(); return null; });
        s = relay.accept();
        assertEquals(3879, s.read().cmd);
        soundClient.Send_Chatting(1928, chat);
        soundClient.Send_Camera();
        // The sound client cuts the chat to the same 256-byte body.
        assertEquals(256, s.read().body.length);
        assertEquals(1969, s.read().cmd);
        soundClient.stopClient();
        soundRun.get(5, TimeUnit.SECONDS);
    }

    @Test
    public void cameraClickRequestsAndRepliesAreQueued() throws Exception {
        Peer.Conn s = agent(1);
        // The first camera click sends 1969 with an empty body. The relay's 1969 reply carries a
        // PNG that lands in m_CameraData_Queue as a 48-wide bitmap.
        screen.findViewById(R.id.broadCam).performClick();
        Peer.Packet request = s.read();
        assertEquals(1969, request.cmd);
        assertEquals(0, request.body.length);
        s.send(0, 1969, 0, Files.readAllBytes(Paths.get("src/main/res/drawable/chat_icon.png")));
        waitFor(() -> !app.m_CameraData_Queue.isEmpty());
        assertEquals(48, ((Bitmap) app.m_CameraData_Queue.poll()).getWidth());

        // The next click switches to mode 2 without a request; the one after returns to 0 and
        // requests again.
        screen.findViewById(R.id.broadCam).performClick();
        assertEquals(2, app.m_nCameraView);
        assertTrue(s.quiet(300));
        screen.findViewById(R.id.broadCam).performClick();
        assertEquals(0, app.m_nCameraView);
        assertEquals(1969, s.read().cmd);
    }
}
