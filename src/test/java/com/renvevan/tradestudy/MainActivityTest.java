/*
 * Drives MainActivity and SettingActivity under Robolectric, with LiveBase's loopback Peer
 * standing in as the main server. start() builds MainActivity from an intent and then points
 * app.m_nServerPort at the peer, so a later watch click connects to the test and not to a real
 * host. The first test checks the three ways a member can exist: extras from a sign-in intent, no
 * member at all, and a member restored from saved preferences. The settings tests reach
 * preferences through click() and settings(). They then check what SettingActivity hands back,
 * either as toasts, started intents or its result intent.
 */
package com.renvevan.tradestudy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.provider.Settings;

import com.renvevan.tradestudy.ui.activities.MainActivity;
import com.renvevan.tradestudy.ui.activities.SettingActivity;
import com.renvevan.tradestudy.ui.activities.broadcastMain;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends LiveBase {
    /**
     * The port is assigned after setup() has returned, so it applies to connections opened later,
     * such as the one a watch click triggers.
     */
    private MainActivity start(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        app.m_nServerPort = main.port();
        return activity;
    }

    @Test
    public void memberComesFromTheSignInOrTheSavedAutoLogin() throws Exception {
        // signIn("10") supplies member m1 with level "10", and the member ID is expected to reach
        // the preferences, which the saved start further down relies on.
        MainActivity signedIn = start(signIn("10"));
        assertEquals("127.0.0.1", app.m_strServerIP);
        assertEquals("020000000000", app.m_strMacAddress);
        assertEquals("m1", app.GetPreferences("strMemID"));

        // With the member cleared and auto-login off, a watch click must show the expected toast,
        // start no activity and open no connection; main.unused(300) checks that nothing connects
        // within 300 ms.
        app.m_strMemID = "";
        app.SetPreferences("strIsSave", "N");
        MainActivity anonymous = start(new Intent());
        anonymous.findViewById(R.id.watchBtn).performClick();
        assertEquals("로그인이 필요합니다.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(anonymous).getNextStartedActivity());
        assertTrue(main.unused(300));

        // With auto-login on, an empty intent must restore m1 and level "10" saved by the first
        // start. accept(main) is used instead of main.accept() because the app connects from a
        // looper message, and LiveBase.accept keeps the looper running while a thread waits.
        app.SetPreferences("strIsSave", "Y");
        MainActivity saved = start(new Intent());
        assertEquals("m1", app.m_strMemID);
        assertEquals("10", app.m_strUserLevel);
        saved.findViewById(R.id.watchBtn).performClick();
        assertEquals(broadcastMain.class.getName(), shadowOf(saved).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2879, accept(main).read().cmd);
    }

    /**
     * A SwitchPreference is toggled before its listener runs, as a tap would do; other preferences
     * only get the listener call. A key with no preference, or a preference with no click
     * listener, makes this throw a NullPointerException.
     */
    private static void click(PreferenceFragment fragment, String key) {
        Preference preference = fragment.findPreference(key);
        if (preference instanceof SwitchPreference) ((SwitchPreference) preference).setChecked(!((SwitchPreference) preference).isChecked());
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
    }

    /**
     * The preference fragment is expected at android.R.id.content; any other fragment there makes
     * the cast throw.
     */
    private static PreferenceFragment settings(SettingActivity activity) {
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void settingsAddressOpensFromMainActivity() {
        MainActivity main = start(new Intent());
        main.findViewById(R.id.settingBtn).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SettingActivity.class.getName(), request.intent.getComponent().getClassName());

        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, request.intent).setup().get();
        // Without a member, the edit entry only shows a toast and keeps the screen open. The
        // privacy entry instead finishes with result code 7979.
        click(settings(setting), "edit_member_btn");
        assertEquals("로그인이 필요합니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(setting.isFinishing());
        click(settings(setting), "privacy_btn");
        assertTrue(setting.isFinishing());
        assertEquals(7979, shadowOf(setting).getResultCode());

        // Hands the recorded result back to MainActivity as if SettingActivity had returned, so
        // MainActivity's result handling turns 7979 into an ACTION_VIEW intent.
        shadowOf(main).receiveResult(request.intent, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.app-host.example/m/company/privacy.php", view.getDataString());
    }

    @Test
    public void settingsSwitchesAndNotificationChannel() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        PreferenceFragment fragment = settings(setting);
        // The sound entry is absent, and the notification entry opens the system channel settings
        // for the app's own channel id.
        assertNull(fragment.findPreference("sound_notification")); // 8.0+: the channel's own settings
        click(fragment, "edit_notification");
        Intent channel = shadowOf(setting).getNextStartedActivity();
        assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, channel.getAction());
        assertEquals(app.mNotification_Channel_id, channel.getStringExtra(Settings.EXTRA_CHANNEL_ID));

        // Each click flips the switch first, so the stored flag follows it: Y after the first
        // click, N after the second.
        click(fragment, "auto_login");
        assertEquals("Y", app.GetPreferences("strIsSave"));
        click(fragment, "auto_login");
        assertEquals("N", app.GetPreferences("strIsSave"));

        // The result URL depends on m_strMemID at click time, not at activity creation: the login
        // page without a member, the logout page once m1 is set.
        click(fragment, "login_btn");
        assertEquals("https://www.app-host.example/m/member/login.php", shadowOf(setting).getResultIntent().getStringExtra("strUrl_Move"));
        app.m_strMemID = "m1";
        click(fragment, "login_btn");
        assertEquals("https://www.app-host.example/m/member/logout.php", shadowOf(setting).getResultIntent().getStringExtra("strUrl_Move"));
    }
}
