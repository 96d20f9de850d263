/*
 * Checks chat over a live main-server connection. It tests which received packets become rows,
 * with what name, text, colour and time, and which packets turn chat off and on. It also tests
 * what the send button and Enter send, including the cut to a one-byte length and the hold while
 * chat is off.
 */
package com.renvevan.tradestudy;

import static org.junit.Assert.*;

import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

public class ChatTest extends LiveBase {
    private View row(int i) {
        return chatList().getAdapter().getView(i, null, chatList());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void receivedChatsBecomeRows() throws Exception {
        Peer.Conn c = signedIn("7");
        // The first send argument becomes the row time, so 930 shows as 09:30. Colour 255,0,0
        // makes the message text red.
        c.send(930, 1968, 0, chatNew(255, 0, 0, "방장", "안녕하세요"));
        // A 1948 packet adds a row with a fixed message text rather than its own content.
        c.send(1405, 1948, 0, Peer.cat(Peer.fixed("손님", 50), Peer.fixed("/x/", 256), 0, 0, 255));
        // Param 1000 adds no row, and param 200 turns chat off without adding one, so only two
        // rows remain.
        c.send(1405, 1968, 1000, chatNew(0, 0, 0, "퇴장", "무시"));
        c.send(1405, 1968, 200, chatNew(0, 0, 0, "방장", "채팅 끔"));
        until(() -> chatList().getAdapter().getCount() == 2 && !app.m_bChat_Use);

        View first = row(0);
        assertEquals(" [ 방장 ] : ", text(first, R.id.nameTextView));
        assertEquals("안녕하세요", text(first, R.id.messageTextView));
        assertEquals(Color.RED, ((TextView) first.findViewById(R.id.messageTextView)).getCurrentTextColor());
        assertEquals("09:30", text(first, R.id.timeTextView));
        assertEquals("이모티콘", text(row(1), R.id.messageTextView));
        assertEquals("14:05", text(row(1), R.id.timeTextView));

        // Param 100 turns chat back on, also without a row.
        c.send(1405, 1968, 100, chatNew(0, 0, 0, "방장", "채팅 켬"));
        until(() -> app.m_bChat_Use);
        assertEquals(2, chatList().getAdapter().getCount());
    }

    @Test
    public void sendButtonAndEnterSendChat() throws Exception {
        Peer.Conn c = signedIn("7");
        EditText edit = screen.findViewById(R.id.editChat);
        // Blank text sends nothing: the first packet read is the next message.
        edit.setText("   ");
        screen.findViewById(R.id.sendBtn).performClick();
        edit.setText("안녕하세요");
        screen.findViewById(R.id.sendBtn).performClick();
        // A sent message clears the field.
        assertEquals("", edit.getText().toString());
        Peer.Packet p = c.read();
        assertEquals(1968, p.cmd);
        // Outgoing chats carry colour 10,10,10 and the viewer's name.
        assertArrayEquals(chatNew(10, 10, 10, "시청자", "안녕하세요"), p.body);

        edit.setText("엔터");
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertArrayEquals(chatNew(10, 10, 10, "시청자", "엔터"), c.read().body);
        // Enter sends exactly once, with nothing following.
        assertTrue(c.quiet(300));

        edit.setText("가".repeat(200)); // 400 bytes: only what the one-byte length holds is sent
        screen.findViewById(R.id.sendBtn).performClick();
        // A one-byte length holds at most 255 bytes, so 127 two-byte characters (254 bytes) go
        // out, where 128 (256 bytes) would not fit.
        assertArrayEquals(chatNew(10, 10, 10, "시청자", "가".repeat(127)), c.read().body);
    }

    @Test
    public void nothingIsSentWhileChatIsOff() throws Exception {
        Peer.Conn c = signedIn("7");
        c.send(0, 1968, 200, chatNew(0, 0, 0, "방장", "채팅 끔"));
        until(() -> !app.m_bChat_Use);
        EditText edit = screen.findViewById(R.id.editChat);
        edit.setText("보내지 않음");
        screen.findViewById(R.id.sendBtn).performClick();
        // With chat off, the text stays in the field and nothing is sent.
        assertEquals("보내지 않음", edit.getText().toString());
        assertTrue(c.quiet(300));

        c.send(0, 1968, 100, chatNew(0, 0, 0, "방장", "채팅 켬"));
        until(() -> app.m_bChat_Use);
        screen.findViewById(R.id.sendBtn).performClick();
        // Once chat is on again, the next click sends the kept text.
        assertArrayEquals(chatNew(10, 10, 10, "시청자", "보내지 않음"), c.read().body);
    }

    @Test
    public void levelTenViewerSeesNamesColouredByLevel() throws Exception {
        Peer.Conn c = signedIn("10");
        // 2884 records the name with the param as its level in m_tblUsers.
        c.send(0, 2884, 3, Peer.cat(new byte[17], Peer.fixed("손님", 20), new byte[35]));
        c.send(0, 2884, 10, Peer.cat(new byte[17], Peer.fixed("방장", 20), new byte[35]));
        c.send(0, 1968, 0, chatNew(0, 200, 0, "손님", "a"));
        c.send(0, 1968, 0, chatNew(0, 200, 0, "방장", "b"));
        c.send(0, 1968, 0, chatNew(0, 200, 0, "모름", "c"));
        until(() -> chatList().getAdapter().getCount() == 3);
        assertEquals("3", app.m_tblUsers.get("손님"));
        // A level 10 viewer sees names coloured by level: level 3 purple, level 10 red, and an
        // unknown name in the chat's own colour 0,200,0.
        assertEquals(Color.rgb(128, 0, 255), ((TextView) row(0).findViewById(R.id.nameTextView)).getCurrentTextColor());
        assertEquals(Color.RED, ((TextView) row(1).findViewById(R.id.nameTextView)).getCurrentTextColor());
        assertEquals(Color.rgb(0, 200, 0), ((TextView) row(2).findViewById(R.id.nameTextView)).getCurrentTextColor());
    }
}
