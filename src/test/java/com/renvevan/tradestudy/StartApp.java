/*
 * Runs the app by hand rather than testing it: system properties become sign-in extras,
 * MainActivity starts and its watch button is clicked. Then, until the time runs out, each newly
 * started activity is built from its intent and becomes the screen being watched. Halfway through,
 * the camera button is clicked once, and every change of notice text and every new chat row is
 * printed. idle() both runs the looper and sleeps in real time, so socket threads get time to
 * deliver between passes. At the end the window is drawn into a PNG.
 */
package com.renvevan.tradestudy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renvevan.tradestudy.ui.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import java.io.FileOutputStream;

/**
 * Not a test: starts the app under Robolectric (its host here) against the stand-in servers, as the README shows.
 * The sign-in extras come from -DstrMemID= -DstrMemName= -DstrUserLevel= -DstrConnectCode=; -Dseconds= runs the
 * main looper that long; halfway it clicks the camera button. Prints the notice and chat rows as they change and saves the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void run() throws Exception {
        Intent signIn = new Intent();
        for (String name : new String[]{"strMemID", "strMemName", "strUserLevel", "strConnectCode"}) {
            // Only properties that are set become extras. With none set, MainActivity gets an
            // empty intent and may fall back to a saved auto-login, as MainActivityTest shows.
            if (System.getProperty(name) != null) signIn.putExtra(name, System.getProperty(name));
        }
        idle();
        Activity activity = Robolectric.buildActivity(MainActivity.class, signIn).setup().get();
        activity.findViewById(R.id.watchBtn).performClick();

        // -Dseconds defaults to 20, so end = start + 20000 ms and the halfway point (start + end)
        // / 2 comes 10 s in.
        long start = System.currentTimeMillis(), end = start + 1000L * Integer.getInteger("seconds", 20);
        boolean camera = false;
        String notice = "";
        int rows = 0;
        while (System.currentTimeMillis() < end) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Each pass takes at most one started intent. Intents with no component, such as
            // ACTION_VIEW, are dropped. From then on, views are looked up on the new activity.
            if (next != null && next.getComponent() != null) {
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
                idle();
                activity = controller.windowFocusChanged(true).get(); // laid out, the window takes the focus
            }
            idle();
            // halfway, a click on the camera button as a user would
            if (!camera && System.currentTimeMillis() > (start + end) / 2 && activity.findViewById(R.id.broadCam) != null) {
                camera = activity.findViewById(R.id.broadCam).performClick();
            }
            TextView noticeView = activity.findViewById(R.id.menuBarTextView);
            if (noticeView != null && !noticeView.getText().toString().equals(notice)) {
                notice = noticeView.getText().toString();
                System.out.println("notice: " + notice);
            }
            ListView chat = activity.findViewById(R.id.chatList);
            // rows counts over the whole run and is never reset. If a new screen's list arrives,
            // only rows past the old count print, and nothing prints while the adapter holds fewer
            // rows. Each row is built with a fresh getView; the name and the message are printed
            // with no separator between them.
            for (; chat != null && rows < chat.getAdapter().getCount(); rows++) {
                View row = chat.getAdapter().getView(rows, null, chat);
                System.out.println(((TextView) row.findViewById(R.id.timeTextView)).getText() + " "
                        + ((TextView) row.findViewById(R.id.nameTextView)).getText()
                        + ((TextView) row.findViewById(R.id.messageTextView)).getText());
            }
        }

        // At w360dp-h640dp and xhdpi (2×), the screen is 720×1280 pixels. A decor view that was
        // never laid out has width 0, and createBitmap then throws.
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved to target/screen.png");
    }

    /**
     * The 50 ms of looper time runs posted messages, and the 50 ms of real sleep lets socket
     * threads deliver data before the next pass.
     */
    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        Thread.sleep(50);
    }
}
