/*
 * Shows SettingPreferenceFragment as the whole content of the screen.
 */
package com.renvevan.tradestudy.ui.activities;

import android.app.Activity;
import android.os.Bundle;

import com.renvevan.tradestudy.ui.adapters.SettingPreferenceFragment;

/**
 * Hosts SettingPreferenceFragment; its choices come back to MainActivity as result 7979.
 */
public class SettingActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added only on first creation; after a recreation the fragment manager restores the
        // existing fragment itself.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingPreferenceFragment()).commit();
        }
    }
}
