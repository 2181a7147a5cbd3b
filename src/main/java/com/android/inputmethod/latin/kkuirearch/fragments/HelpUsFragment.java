/*
 * Shows a preference screen inflated from the help_us XML with rate, translation-help and
 * special-thanks entries. One click handler serves all three and dispatches by key: rate opens
 * this app's own store page through MarketLauncher, and translation help opens the translation
 * help page. Page start and end are reported to MobclickAgent on resume and pause.
 */
package com.android.inputmethod.latin.kkuirearch.fragments;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.brinefen.keyboard.R;
import com.miriria.promotion.MarketLauncher;
import com.umeng.analytics.MobclickAgent;

public class HelpUsFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {

    public static final String RATE = "pref_rate";
    public static final String TRANSLATION_HELP = "pref_translation_help";
    public static final String SPECIAL_THANKS = "pref_special_thanks";

    private Preference mRate;
    private Preference mTranslationHelp;
    private Preference mSpecialThanks;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The preferences must be inflated before init, because findPreference returns null for
        // keys not yet loaded and init dereferences each result.
        addPreferencesFromResource(R.xml.help_us);
        init();
    }

    private void init() {
        mRate = findPreference(RATE);
        mTranslationHelp = findPreference(TRANSLATION_HELP);
        mSpecialThanks = findPreference(SPECIAL_THANKS);

        mRate.setOnPreferenceClickListener(this);
        mTranslationHelp.setOnPreferenceClickListener(this);
        mSpecialThanks.setOnPreferenceClickListener(this);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        final String key = preference.getKey();
        if (RATE.equals(key)) {
            MarketLauncher.openAppPage(getActivity(), getActivity().getPackageName());
        } else if (TRANSLATION_HELP.equals(key)) {
            MarketLauncher.openTranslationHelp(getActivity());
        } else if (SPECIAL_THANKS.equals(key)) {

        }
        // Returning false leaves the click unconsumed, so the preference's own default handling
        // still runs after the dispatch above.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getString(R.string.help_us));
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getString(R.string.help_us));

    }


}
