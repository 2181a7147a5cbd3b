package com.android.inputmethod.latin.kkuirearch.fragments;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.brinefen.keyboard.R;

/**
 * Preference screen with the charging locker switch. The switch is stored under
 * LockScreenService.lockScreenEnableKey, which the lock-screen service and activity read.
 */
public class ChargingLockerSettingsFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        addPreferencesFromResource(R.xml.prefs_charging_locker_settings);
    }
}
