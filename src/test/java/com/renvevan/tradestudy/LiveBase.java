package com.renvevan.tradestudy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.renvevan.tradestudy.libs.MyApplication;
import com.renvevan.tradestudy.ui.activities.MainActivity;
import com.renvevan.tradestudy.ui.activities.broadcastMain;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Test helper: the app started as a user starts it, against a loopback main server. */
@RunWith(RobolectricTestRunner.class)
public abstract class LiveBase {
    protected MyApplication app;
    protected Peer main;
    protected ActivityController<broadcastMain> controller;
    protected broadcastMain screen;

    @Before
    public void startApp() throws Exception {
        app = MyApplication.getInstance();
        main = new Peer();
        idle(); // MainService binds
    }

    @After
    public void stopApp() throws Exception {
        if (controller != null && !screen.isDestroyed()) controller.destroy();
        app.getMainServiceInterface().MainSocket_Stop(true);
        main.close();
    }

    protected static Intent signIn(String level) {
        return new Intent().putExtra("strMemID", "m1").putExtra("strMemName", "시청자")
                .putExtra("strUserLevel", level).putExtra("strConnectCode", "1234");
    }

    /** MainActivity signed in, "watch" pressed, broadcastMain built; returns the main connection. */
    protected Peer.Conn watch(String level) throws Exception {
        if (controller != null) controller.destroy(); // an earlier broadcast screen closes first
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, signIn(level)).setup().get();
        app.m_nServerPort = main.port();
        activity.findViewById(R.id.watchBtn).performClick();
        controller = Robolectric.buildActivity(broadcastMain.class, shadowOf(activity).getNextStartedActivity()).setup();
        screen = controller.get();
        return main.accept();
    }

    /** watch(), then the sign-in answered with bAuth 0 and the registration read. */
    protected Peer.Conn signedIn(String level) throws Exception {
        Peer.Conn c = watch(level);
        assertEquals(2879, c.read().cmd);
        c.send(0, 2880, 0, authAck(0));
        assertEquals(2882, c.read().cmd);
        return c;
    }

    /** Accepts on the peer while the main looper runs (the app connects from a looper message). */
    protected static Peer.Conn accept(Peer peer) throws Exception {
        Peer.Conn[] conn = new Peer.Conn[1];
        new Thread(() -> { try { conn[0] = peer.accept(); } catch (Exception ignored) { } }).start();
        until(() -> conn[0] != null);
        return conn[0];
    }

    protected static byte[] authAck(int bAuth) {
        return Peer.cat(Peer.fixed("7", 10), Peer.fixed("시청자", 10), Peer.fixed("age", 3), bAuth);
    }

    protected static byte[] chatNew(int r, int g, int b, String name, String text) {
        byte[] n = name.getBytes(Peer.EUC_KR), t = text.getBytes(Peer.EUC_KR);
        return Peer.cat(r, g, b, n.length, n, t.length, t);
    }

    protected static byte[] channel(int port) {
        return Peer.cat(new byte[17], Peer.fixed("127.0.0.1", 16), Peer.le(port), new byte[4]);
    }

    protected ListView chatList() {
        return screen.findViewById(R.id.chatList);
    }

    /** Runs the main looper until the condition holds (5 s at most). */
    protected static void until(BooleanSupplier condition) throws InterruptedException {
        waitFor(() -> { idle(); return condition.getAsBoolean(); });
    }

    /** Waits, without running the main looper, until the condition holds (5 s at most). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) Thread.sleep(10);
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }
}
