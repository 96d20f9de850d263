/*
 * Builds the settings screen from an XML preference resource and wires each entry to shared state
 * on the MyApplication singleton. The sound, vibration and auto-login switches take their starting
 * state from stored preferences in onCreate, and each click writes the new state back. Link
 * entries choose a web page, store it in m_strConfig_Url, hand it to the host activity as the
 * strUrl_Move extra with result code 7979, and finish that activity, so the caller decides what to
 * open. Which notification entries stay on screen depends on whether the device runs Android 8.0
 * or later.
 */
package com.renvevan.tradestudy.ui.adapters;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.util.Log;
import android.widget.Toast;

import com.renvevan.tradestudy.R;
import com.renvevan.tradestudy.libs.MyApplication;

public class SettingPreferenceFragment extends PreferenceFragment {

    /**
     * Taken from the singleton when the fragment is constructed. The click handlers read
     * m_strMemID and the notification channel id through it.
     */
    private MyApplication myApplication;
    SharedPreferences.Editor editor;
    SharedPreferences setting;
    SharedPreferences prefs;
    Preference sound_noti;


    public SettingPreferenceFragment() {
        myApplication = MyApplication.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any findPreference call, because every lookup below searches the
        // hierarchy inflated here. A key missing from the XML would make the cast or listener call
        // that follows fail.
        addPreferencesFromResource(R.xml.settings_preferencescreen);
        PreferenceCategory otherCategory = (PreferenceCategory) findPreference("category_other");
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Clears the pending page each time the screen is created, so only a link clicked during
        // this visit leaves a URL for the caller to act on.
        MyApplication.getInstance().m_strConfig_Url = "";

        Preference edit_noti = findPreference("edit_notification");
        edit_noti.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                // Opens the system notification settings for the app's channel. The channel and
                // package extras are added only on Android 8.0 or later, which is also the only
                // case where this entry stays on screen.
                Intent intent = new Intent(android.provider.Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);

                if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    intent.putExtra(android.provider.Settings.EXTRA_CHANNEL_ID, myApplication.mNotification_Channel_id);
                    intent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, getActivity().getPackageName());
                }

                // This class defines no onActivityResult, so whatever the settings screen returns
                // is not read here.
                startActivityForResult(intent, 0);

                return true;
            }
        });

        SwitchPreference sound_noti = (SwitchPreference) findPreference("sound_notification");
        sound_noti.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Reads the switch again inside the handler. A switch preference toggles itself
                // before its click listener runs, so isChecked already gives the new state, and
                // that state is saved.
                SwitchPreference sound_noti = (SwitchPreference) findPreference("sound_notification");
                Boolean checked = sound_noti.isChecked();
                MyApplication.getInstance().SetBoolPreferences("sound_notification", checked);
                return true;
            }


        });

        // The switch starts from the stored value, the same key the click handler above writes.
        if(MyApplication.getInstance().GetBoolPreferences("sound_notification")) {
            sound_noti.setChecked(true);
        } else {
            sound_noti.setChecked(false);
        }


        SwitchPreference vibrate_noti = (SwitchPreference) findPreference("vibrate_notification");
        vibrate_noti.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                SwitchPreference vibrate_noti = (SwitchPreference) findPreference("vibrate_notification");
                Boolean checked = vibrate_noti.isChecked();
                MyApplication.getInstance().SetBoolPreferences("vibrate_notification", checked);
                return true;
            }
        });


        // The sound and vibration switches are set up whether or not they are removed here, so
        // their stored values are still read and written back on Android 8.0 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 안드로이드 8.0 이상: 알림 채널 설정 화면을 사용하므로 소리/진동 항목 제거
            otherCategory.removePreference(sound_noti);
            otherCategory.removePreference(vibrate_noti);
        } else {
            // 안드로이드 8.0 미만: 알림 채널 설정 항목 제거
            otherCategory.removePreference(edit_noti);
        }



        // The vibration switch gets its stored state the same way as the sound switch, even when
        // it has just been removed from the category.
        if(MyApplication.getInstance().GetBoolPreferences("vibrate_notification")) {
            vibrate_noti.setChecked(true);
        } else {
            vibrate_noti.setChecked(false);
        }

        SwitchPreference auto_login = (SwitchPreference) findPreference("auto_login");
        auto_login.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                SwitchPreference auto_login = (SwitchPreference) findPreference("auto_login");
                Boolean checked = auto_login.isChecked();
                // Auto-login is stored as the string "Y" or "N" under strIsSave rather than as a
                // boolean. The read below treats only an exact "Y" as on, so any other stored
                // value shows the switch off.
                if(checked) {
                    MyApplication.getInstance().SetPreferences("strIsSave", "Y");
                } else {
                    MyApplication.getInstance().SetPreferences("strIsSave", "N");
                }
                return true;
            }
        });

        if(MyApplication.getInstance().GetPreferences("strIsSave").equals("Y")) {
            auto_login.setChecked(true);
        } else {
            auto_login.setChecked(false);
        }


        Preference button = findPreference("login_btn");
        button.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Log.e("Preference", "LOGIN_AREA_CLICK@@@@@@");
                Activity act = getActivity();
                if(act != null) {
                    Intent intent = new Intent();
                    // An empty m_strMemID means no one is logged in, and the click leads to the
                    // login page. Otherwise the stored member name and ID are blanked first and
                    // the logout page is requested.
                    if(myApplication.m_strMemID.equals("")) {
                        intent.putExtra("strUrl_Move", "https://www.app-host.example/m/member/login.php");
                        MyApplication.getInstance().m_strConfig_Url = "https://www.app-host.example/m/member/login.php";
                    } else {
                        MyApplication.getInstance().SetPreferences("strMemName", "");
                        MyApplication.getInstance().SetPreferences("strMemID", "");
                        intent.putExtra("strUrl_Move", "https://www.app-host.example/m/member/logout.php");
                        MyApplication.getInstance().m_strConfig_Url = "https://www.app-host.example/m/member/logout.php";
                    }
                    // The host activity receives result code 7979 with the strUrl_Move extra.
                    // Finishing right away returns control to it, so this screen closes on every
                    // link click.
                    act.setResult(7979, intent);
                    act.finish();
                }
                return true;
            }
        });


        // The title shows the login state only as it was when the screen was created. That is
        // enough here because every login or logout click finishes the activity.
        if(myApplication.m_strMemID.equals("")) {
            button.setTitle("로그인");
        } else {
            button.setTitle("로그아웃");
        }

        // One variable is reused for each link entry. Each listener is attached before the next
        // lookup overwrites the variable, and the handlers do not read it, so the reuse changes
        // nothing.
        button = findPreference("signup_Btn");
        button.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Log.e("Preference", "SIGNUP_AREA_INSERT@@@@@@");
                Activity act = getActivity();
                if(act != null) {
                    Intent intent = new Intent();
                    // Each link handler follows the same steps: put the page in strUrl_Move, copy
                    // it to m_strConfig_Url, return 7979 and finish. If the fragment is detached
                    // and getActivity returns null, the click does nothing but still reports
                    // itself handled.
                    intent.putExtra("strUrl_Move", "http://www.app-host.example/m/member/join.php");
                    MyApplication.getInstance().m_strConfig_Url = "http://www.app-host.example/m/member/join.php";
                    act.setResult(7979, intent);
                    act.finish();
                }
                return true;
            }
        });

        button = findPreference("event_info_btn");
        button.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Log.e("Preference", "SIGNUP_AREA_INSERT@@@@@@");
                Activity act = getActivity();
                if(act != null) {
                    Intent intent = new Intent();
                    // Same pattern as the sign-up entry, pointing at the event information page.
                    intent.putExtra("strUrl_Move", "http://www.app-host.example/m/service_center/event_info.php");
                    MyApplication.getInstance().m_strConfig_Url = "http://www.app-host.example/m/service_center/event_info.php";
                    act.setResult(7979, intent);
                    act.finish();
                }
                return true;
            }
        });
        button = findPreference("broadcast_btn");
        button.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Log.e("Preference", "SIGNUP_AREA_INSERT@@@@@@");
                Activity act = getActivity();
                if(act != null) {
                    Intent intent = new Intent();
                    // Same pattern, pointing at the broadcast schedule page.
                    intent.putExtra("strUrl_Move", "http://www.app-host.example/m/service_center/broadcast_schedule.php");
                    MyApplication.getInstance().m_strConfig_Url = "http://www.app-host.example/m/service_center/broadcast_schedule.php";
                    act.setResult(7979, intent);
                    act.finish();
                }
                return true;
            }
        });

        button = findPreference("message_list_btn");
        button.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Log.e("Preference", "SIGNUP_AREA_INSERT@@@@@@");
                Activity act = getActivity();
                if(act != null) {
                    Intent intent = new Intent();
                    // Same pattern, pointing at the message list page.
                    intent.putExtra("strUrl_Move", "http://www.app-host.example/m/sms/sms_all.php");
                    MyApplication.getInstance().m_strConfig_Url = "http://www.app-host.example/m/sms/sms_all.php";
                    act.setResult(7979, intent);
                    act.finish();
                }
                return true;
            }
        });

        button = findPreference("edit_member_btn");
        button.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Log.e("Preference", "SIGNUP_AREA_INSERT@@@@@@");

                // Member info is reachable only while logged in. Otherwise a long toast asks the
                // user to log in and the screen stays open, because finish is not called.
                if(!myApplication.m_strMemID.equals("")) {
                    Activity act = getActivity();
                    if (act != null) {
                        Intent intent = new Intent();
                        intent.putExtra("strUrl_Move", "http://www.app-host.example/m/member/my_info.php");
                        MyApplication.getInstance().m_strConfig_Url = "http://www.app-host.example/m/member/my_info.php";
                        act.setResult(7979, intent);
                        act.finish();
                    }
                } else {
                    Toast.makeText(getActivity(), "로그인이 필요합니다.", Toast.LENGTH_LONG).show();
                }
                return true;
            }
        });

        button = findPreference("agreement_btn");
        button.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Log.e("Preference", "SIGNUP_AREA_INSERT@@@@@@");
                Activity act = getActivity();
                if(act != null) {
                    Intent intent = new Intent();
                    // Same pattern, pointing at the terms agreement page.
                    intent.putExtra("strUrl_Move", "http://www.app-host.example/m/company/agreement.php");
                    MyApplication.getInstance().m_strConfig_Url = "http://www.app-host.example/m/company/agreement.php";
                    act.setResult(7979, intent);
                    act.finish();
                }
                return true;
            }
        });

        button = findPreference("privacy_btn");
        button.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Log.e("Preference", "SIGNUP_AREA_INSERT@@@@@@");
                Activity act = getActivity();
                if(act != null) {
                    Intent intent = new Intent();
                    // Same pattern, pointing at the privacy page. It is the last link entry set up
                    // in onCreate.
                    intent.putExtra("strUrl_Move", "http://www.app-host.example/m/company/privacy.php");
                    MyApplication.getInstance().m_strConfig_Url = "http://www.app-host.example/m/company/privacy.php";
                    act.setResult(7979, intent);
                    act.finish();
                }
                return true;
            }
        });


    }

    /**
     * OnPreferenceChange 리스너
     */
    private Preference.OnPreferenceChangeListener onPreferenceChangeListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            newValue.toString();
            return false;
        }
    };

    /**
     * OnPreferenceClick 리스너
     */
    private Preference.OnPreferenceClickListener onPreferenceClickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            return false;
        }
    };

    /**
     * OnPreferenceChange 리스너 등록
     */
    private void setOnPreferenceChange(Preference preference) {
        preference.setOnPreferenceChangeListener(onPreferenceChangeListener);
        String strValue = PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(preference.getKey(), "");
        onPreferenceChangeListener.onPreferenceChange(preference, strValue);
    }
}
