/*
 * Shows the free top bar preference screen from its own XML with no extra wiring, reporting page
 * start and end to Umeng under the same page name that TopBarSettingsFragment uses.
 */
package com.android.inputmethod.latin.kkuirearch.fragments;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.brinefen.keyboard.R;
import com.umeng.analytics.MobclickAgent;

public class TopBarSettingsFragmentFree extends PreferenceFragment {
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        addPreferencesFromResource(R.xml.prefs_top_bar_settings_free);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getString(R.string.top_bar_pref_name));
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getString(R.string.top_bar_pref_name));
    }
}
