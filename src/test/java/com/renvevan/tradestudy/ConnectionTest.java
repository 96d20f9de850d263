/*
 * Checks the main-server sign-in and the agent handshakes over live sockets. It covers the auth
 * packet layout, registration only after an accepted ack, a dropped connection, and channel info
 * opening the screen and sound relays. It also runs ClientSocketService on its own.
 */
package com.renvevan.tradestudy;

import static org.junit.Assert.*;

import android.widget.EditText;

import com.renvevan.tradestudy.data.AuthData_Ack;
import com.renvevan.tradestudy.data.ServerInfo_Req;
import com.renvevan.tradestudy.service.ClientSocketService;

import org.junit.Test;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public class ConnectionTest extends LiveBase {
    @Test
    public void signInRegistersOnlyWhenAccepted() throws Exception {
        Peer.Conn c = watch("7");
        // The 108-byte auth body holds the name in its first 50 bytes and the connect code in the
        // next 50.
        Peer.Packet auth = c.read();
        assertEquals(2879, auth.cmd);
        assertEquals(108, auth.body.length);
        assertEquals("시청자", Peer.text(auth.body, 0, 50));
        assertEquals("1234", Peer.text(auth.body, 50, 50));
        c.send(0, 2880, 0, authAck(0));
        Peer.Packet info = c.read();
        assertEquals(2882, info.cmd);
        // An accepted ack (0) brings 2882, with the level given to watch as param, the MAC in 17
        // bytes and the name at offset 17 in 20.
        assertEquals(7, info.param);
        assertEquals("020000000000", Peer.text(info.body, 0, 17));
        assertEquals("시청자", Peer.text(info.body, 17, 20));

        Peer.Conn refused = watch("7");
        assertEquals(2879, refused.read().cmd);
        // A refused ack (1) is followed by no registration within 500 ms.
        refused.send(0, 2880, 0, authAck(1));
        assertTrue(refused.quiet(500));
    }

    @Test
    public void aServerThatClosesTheConnectionEndsIt() throws Exception {
        Peer.Conn c = signedIn("7");
        // Closed from the server side; the pause gives the client time to see the close before the
        // send.
        c.close();
        Thread.sleep(200);
        idle();
        EditText edit = screen.findViewById(R.id.editChat);
        edit.setText("끊김");
        screen.findViewById(R.id.sendBtn).performClick();
        assertEquals("끊김", edit.getText().toString()); // not queued: the connection is gone
    }

    @Test
    public void channelInfoOpensScreenAndSoundAgents() throws Exception {
        Peer.Conn c = signedIn("7");
        try (Peer screenPeer = new Peer(); Peer soundPeer = new Peer()) {
            c.send(0, 3881, 0, channel(screenPeer.port()));
            Peer.Packet hello = accept(screenPeer).read();
            assertEquals(3879, hello.cmd);
            // The handshake body is the 12-character MAC, then the connect code as a little-endian
            // int at offset 12.
            assertEquals("020000000000", Peer.text(hello.body, 0, 12));
            assertEquals(1234, ByteBuffer.wrap(hello.body, 12, 4).order(ByteOrder.LITTLE_ENDIAN).getInt());

            // Param 1 on the same 3881 opens the sound relay instead.
            c.send(0, 3881, 1, channel(soundPeer.port()));
            assertEquals(3879, accept(soundPeer).read().cmd);
        }
    }

    @Test
    public void clientSocketServiceRegistersOrReportsRefusal() throws Exception {
        BlockingQueue<Object[]> updates = new ArrayBlockingQueue<>(4);
        // Runs once with an accepted ack (0) and once with a refused one (1).
        for (int bAuth : new int[]{0, 1}) {
            ClientSocketService client = new ClientSocketService("127.0.0.1", main.port(), "손님", "1234", "mac",
                    (command, data) -> updates.add(new Object[]{command, data}));
            new Thread(client::run).start();
            Peer.Conn c = main.accept();
            Peer.Packet auth = c.read();
            assertEquals(2879, auth.cmd);
            assertEquals("1234", Peer.text(auth.body, 50, 50));
            if (bAuth == 0) {
                ServerInfo_Req chat = new ServerInfo_Req();
                chat.strMacAddress = "채팅";
                // A chat sent before the ack is written at once. Its body starts with the text in
                // UTF-8, 6 bytes for two characters.
                client.Send_Chatting(1968, chat);
                assertEquals("채팅", new String(c.read().body, 0, 6, StandardCharsets.UTF_8));
            }
            c.send(0, 2880, 0, authAck(bAuth));
            if (bAuth == 0) {
                Peer.Packet info = c.read();
                assertEquals(2882, info.cmd);
                assertEquals("손님", Peer.text(info.body, 17, 20));
                // An accepted sign-in is not reported to the listener; registration 2882 follows
                // instead.
                assertNull(updates.poll(300, TimeUnit.MILLISECONDS));
            } else {
                // A refusal reaches the listener as 2880 with the AuthData_Ack, whose bAuth is 1.
                Object[] update = updates.poll(5, TimeUnit.SECONDS);
                assertEquals(2880, update[0]);
                assertEquals(1, ((AuthData_Ack) update[1]).bAuth);
            }
            // Each client is stopped before the next round accepts a new one.
            client.stopClient();
        }
    }
}
