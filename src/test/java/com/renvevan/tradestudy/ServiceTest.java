/*
 * Tests MainService and its notification through MyApplication under Robolectric. After the main
 * looper has idled, the app's notification channel must exist. Call_Notificatoin must post an
 * ongoing notification under m_nMainNotification_IDX that opens MainActivity, and
 * Stop_MainNotification must remove it. The other tests check that restartService stops the
 * service and starts it again only after a delay. They also check that IsTopActivityRunning on the
 * app and on the service match the top task, each taking its two names in its own order.
 */
package com.renvevan.tradestudy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import com.renvevan.tradestudy.libs.MyApplication;
import com.renvevan.tradestudy.service.MainService;
import com.renvevan.tradestudy.ui.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
    private final MyApplication app = MyApplication.getInstance();

    @Test
    public void appStartBindsTheServiceThatPostsAndRemovesTheNotification() {
        // Queued main-looper work runs first, so the app's start-up finishes before the channel
        // and the service interface are used; LiveBase notes that this is when MainService binds.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(manager.getNotificationChannel(app.mNotification_Channel_id));

        app.getMainServiceInterface().Call_Notificatoin();
        Notification notification = shadowOf(manager).getNotification(app.m_nMainNotification_IDX);
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        app.getMainServiceInterface().Stop_MainNotification();
        assertNull(shadowOf(manager).getNotification(app.m_nMainNotification_IDX));
    }

    @Test
    public void restartServiceStopsThenStartsTheService() throws Exception {
        MainService service = Robolectric.setupService(MainService.class);
        // setupService and the app's start may already have recorded service starts, so they are
        // cleared. The next recorded start must then come from restartService.
        shadowOf(app).clearStartedServices();
        service.restartService();
        assertEquals(MainService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Right after the call, only the stop is recorded. The start shows up after a 2.5 s
        // real-time wait in which the looper is not run.
        assertNull(shadowOf(app).getNextStartedService());
        Thread.sleep(2500);
        assertEquals(MainService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void topActivityMustHoldBothNames() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, "com.renvevan.tradestudy.ui.activities.broadcastMain");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));

        // The app's version takes (class name, package), matches "BROADCASTMAIN" against
        // broadcastMain regardless of case, and needs both names to match. The service's version
        // takes (package, class name), in the reverse order.
        assertTrue(app.IsTopActivityRunning("BROADCASTMAIN", "com.renvevan"));
        assertFalse(app.IsTopActivityRunning("MainActivity", "com.renvevan"));
        assertFalse(app.IsTopActivityRunning("broadcastMain", "org.other"));
        MainService service = Robolectric.setupService(MainService.class);
        assertTrue(service.IsTopActivityRunning("com.renvevan", "broadcastMain"));
        assertFalse(service.IsTopActivityRunning("org.other", "broadcastMain"));
        assertFalse(service.IsTopActivityRunning("com.renvevan", "MainActivity"));
    }
}
