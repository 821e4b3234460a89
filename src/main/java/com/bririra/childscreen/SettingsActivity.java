package com.bririra.childscreen;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Notification settings: whether AlarmReceiver plays a sound when a child's time is up, which
 * one, and whether it vibrates.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These are the keys AlarmReceiverTest reads: notifications_new_event, its ringtone and
        // its vibrate switch.
        addPreferencesFromResource(R.xml.pref_notification);
    }
}
