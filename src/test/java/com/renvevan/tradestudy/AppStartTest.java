package com.renvevan.tradestudy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.renvevan.tradestudy.libs.MyApplication;
import com.renvevan.tradestudy.ui.activities.MainActivity;
import com.renvevan.tradestudy.ui.activities.broadcastMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void watchOpensBroadcast() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = new Intent().putExtra("strMemID", "m1").putExtra("strMemName", "tester")
                .putExtra("strUserLevel", "10").putExtra("strConnectCode", "1234");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals("m1", MyApplication.getInstance().m_strMemID);
        main.findViewById(R.id.watchBtn).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(broadcastMain.class.getName(), next.getComponent().getClassName());
        broadcastMain b = Robolectric.buildActivity(broadcastMain.class, next).setup().get();
        assertNotNull(MyApplication.getInstance().g_ChatAdapter);
    }
}
