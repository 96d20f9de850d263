/*
 * Drives the broadcast screen over a live main-server connection. It covers the binding and shared
 * chat adapter, the notice and end packets, and the chat visibility, list height, alpha and volume
 * controls. It also checks what back tears down.
 */
package com.renvevan.tradestudy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renvevan.tradestudy.ui.activities.BroadcastDrawView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class BroadcastTest extends LiveBase {
    private View view(int id) {
        return screen.findViewById(id);
    }

    @Test
    public void opensThroughTheBindingWithTheSharedChatAdapter() throws Exception {
        watch("7");
        // The list uses the one adapter held by MyApplication.
        assertSame(app.g_ChatAdapter, chatList().getAdapter());
        assertEquals(app.m_Notice, ((TextView) view(R.id.menuBarTextView)).getText().toString());
        assertTrue(((FrameLayout) view(R.id.broadLayout)).getChildAt(0) instanceof BroadcastDrawView);
    }

    @Test
    public void noticeShowsAndEndClosesTheBroadcast() throws Exception {
        Peer.Conn c = signedIn("7");
        // 1957 carries the new notice in a 256-byte field and replaces the menu bar text.
        c.send(0, 1957, 0, Peer.fixed("새 공지", 256));
        until(() -> ((TextView) view(R.id.menuBarTextView)).getText().toString().equals("새 공지"));
        // 1956 ends the broadcast: the screen finishes with a toast and the main connection is
        // closed.
        c.send(0, 1956, 0, new byte[0]);
        until(screen::isFinishing);
        assertEquals("방송이 종료되었습니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(c.closed());
    }

    @Test
    public void controlsChangeTheChatListAndVolume() throws Exception {
        watch("7");
        idle();
        // broadChat hides both the chat list and the input area, and a second click shows the list
        // again.
        view(R.id.broadChat).performClick();
        assertEquals(View.INVISIBLE, chatList().getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.chatArea).getVisibility());
        view(R.id.broadChat).performClick();
        assertEquals(View.VISIBLE, chatList().getVisibility());

        // Each chatControl click moves the height from max/1.5 to max/2.5, then max/6, then back;
        // with max 1000 that is 666, 400, 166, 666. Only at the smallest height is chatListUp
        // shown and chatListDown hidden.
        int max = screen.getResources().getDisplayMetrics().heightPixels;
        assertEquals((int) (max / 1.5), chatList().getHeight());
        for (int height : new int[]{(int) (max / 2.5), max / 3 / 2, (int) (max / 1.5)}) {
            view(R.id.chatControl).performClick();
            idle();
            assertEquals(height, chatList().getHeight());
            assertEquals(height == max / 3 / 2 ? View.VISIBLE : View.INVISIBLE, view(R.id.chatListUp).getVisibility());
            assertEquals(height == max / 3 / 2 ? View.INVISIBLE : View.VISIBLE, view(R.id.chatListDown).getVisibility());
        }

        // One click gives alpha 0.8, and after six clicks in all it is back at 1.0.
        view(R.id.setChatListAlpha).performClick();
        assertEquals(0.8f, chatList().getAlpha(), 0.001f);
        for (int i = 0; i < 5; i++) view(R.id.setChatListAlpha).performClick();
        assertEquals(1.0f, chatList().getAlpha(), 0.001f);

        // The dialog's seek bar sets the music stream volume to its progress.
        view(R.id.volumeControl).performClick();
        ((SeekBar) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.SeekBar_Volumn)).setProgress(4);
        assertEquals(4, ((AudioManager) screen.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void backStopsEverything() throws Exception {
        Peer.Conn c = signedIn("7");
        NotificationManager manager = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification is posted while signed in. Back removes it, finishes the screen and
        // closes the main connection.
        assertNotNull(shadowOf(manager).getNotification(app.m_nMainNotification_IDX));
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(manager).getNotification(app.m_nMainNotification_IDX));
        assertTrue(c.closed());
    }
}
