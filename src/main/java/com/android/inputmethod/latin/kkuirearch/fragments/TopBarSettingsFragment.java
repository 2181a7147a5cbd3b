/*
 * Shows the keyboard top bar preference screen and keeps the enabled state of its toggles
 * consistent. Hide-top-bar disables every other toggle, hide-all included, and hide-all disables
 * the item toggles while hide-top-bar is off. The search toggle is removed from the group instead
 * whenever PromotionUtils.shouldHideSearch is true. Any click on a toggle asks for the soft
 * keyboard on a hidden field in the host activity. Creating the screen also stores true under the
 * new-hint key.
 */
package com.android.inputmethod.latin.kkuirearch.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.brinefen.keyboard.R;
import com.miriria.promotion.util.PromotionUtils;
import com.umeng.analytics.MobclickAgent;

public class TopBarSettingsFragment extends PreferenceFragment {
    /**
     * Keys of the preferences in prefs_top_bar_settings, which findPreference looks up by these
     * strings.
     */
    public static final String PREF_KEY_TOP_BAR_GROUP = "top_bar_settings_screen";
    public static final String PREF_KEY_TOP_BAR_HIDE_TOP_BAR = "top_bar_hide_top_bar";
    public static final String PREF_KEY_TOP_BAR_HIDE_ALL = "top_bar_hide_all";
    public static final String PREF_KEY_TOP_BAR_SETTINGS = "top_bar_settings";
    public static final String PREF_KEY_TOP_BAR_THEME = "top_bar_theme";
    public static final String PREF_KEY_TOP_BAR_SHUFFLE = "top_bar_shuffle";
    public static final String PREF_KEY_TOP_BAR_GIF = "top_bar_gif";
    public static final String PREF_KEY_TOP_BAR_STICKER = "top_bar_sticker";
    public static final String PREF_KEY_TOP_BAR_SEARCH = "top_bar_search";
    public static final String PREF_KEY_TOP_BAR_MIC = "top_bar_mic";
    public static final String PREF_KEY_TOP_BAR_TRANSLATION = "top_bar_translation";

    /**
     * Set to true every time this screen is created.
     */
    public static final String PREF_TOP_BAR_NEW_HINT = "top_bar_new_hint";

    /**
     * Parent group from which the search toggle is removed.
     */
    private PreferenceGroup mPreferenceGroup;

    private CheckBoxPreference mHideTopBarPref;
    private CheckBoxPreference mHideAllPref;
    private CheckBoxPreference mSettingsPref;
    private CheckBoxPreference mThemePref;
    private CheckBoxPreference mShufflePref;
    private CheckBoxPreference mGifPref;
    private CheckBoxPreference mStickerPref;
    private CheckBoxPreference mSearchPref;
    private CheckBoxPreference mMicPref;


    /**
     * Field in the host activity that the soft keyboard is requested for, looked up in onCreate.
     */
    private EditText mEdit;
    private InputMethodManager mImm;
    boolean mIsVoiceInputBtnShown;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        final Context context = getActivity();
        // Looked up in the Activity's view hierarchy, so the host's content view must already hold
        // dummy_edit_view when this fragment is created.
        mEdit = (EditText) this.getActivity().findViewById(R.id.dummy_edit_view);
        mImm = (InputMethodManager) context.getSystemService(
                Context.INPUT_METHOD_SERVICE);

        // Must run before the findPreference calls below, which return null for keys not yet
        // loaded.
        addPreferencesFromResource(R.xml.prefs_top_bar_settings);

        mPreferenceGroup = (PreferenceGroup) findPreference(PREF_KEY_TOP_BAR_GROUP);

        mHideTopBarPref = (CheckBoxPreference) findPreference(PREF_KEY_TOP_BAR_HIDE_TOP_BAR);
        mSettingsPref = (CheckBoxPreference) findPreference(PREF_KEY_TOP_BAR_SETTINGS);
        mThemePref = (CheckBoxPreference) findPreference(PREF_KEY_TOP_BAR_THEME);
        mShufflePref = (CheckBoxPreference) findPreference(PREF_KEY_TOP_BAR_SHUFFLE);
        mMicPref = (CheckBoxPreference) findPreference(PREF_KEY_TOP_BAR_MIC);
        mSearchPref = (CheckBoxPreference) findPreference(PREF_KEY_TOP_BAR_SEARCH);
        mGifPref = (CheckBoxPreference) findPreference(PREF_KEY_TOP_BAR_GIF);
        mStickerPref = (CheckBoxPreference) findPreference(PREF_KEY_TOP_BAR_STICKER);
        mHideAllPref = (CheckBoxPreference) findPreference((PREF_KEY_TOP_BAR_HIDE_ALL));

        mHideAllPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                // o is the new checked state, so checking hide-all disables the item toggles and
                // unchecking enables them.
                boolean enableOthers = !(Boolean) o;
                mSettingsPref.setEnabled(enableOthers);
                mThemePref.setEnabled(enableOthers);
                mShufflePref.setEnabled(enableOthers);
                mGifPref.setEnabled(enableOthers);
                mStickerPref.setEnabled(enableOthers);
                // removePreference returns false when the toggle is already gone, so repeating the
                // removal on each change does no harm.
                if (PromotionUtils.shouldHideSearch(context)) {
                    mPreferenceGroup.removePreference(mSearchPref);
                } else {
                    mSearchPref.setEnabled(enableOthers);
                }
                mMicPref.setEnabled(enableOthers);

                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
                // Also stores the mic key as the inverse of hide-all. Checking hide-all saves mic
                // as false, and unchecking it saves mic as true.
                sharedPref.edit().putBoolean(PREF_KEY_TOP_BAR_MIC, enableOthers).apply();
                return true;
            }
        });

        mHideTopBarPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                // Checking hide-top-bar disables every toggle, hide-all included. Unchecking
                // re-enables hide-all, and re-enables the items only if hide-all is not checked.
                // For example, with hide-all checked, unchecking hide-top-bar leaves only hide-all
                // enabled.
                if ((Boolean) o) {
                    mHideAllPref.setEnabled(false);
                    mSettingsPref.setEnabled(false);
                    mThemePref.setEnabled(false);
                    mShufflePref.setEnabled(false);
                    mGifPref.setEnabled(false);
                    mStickerPref.setEnabled(false);
                    if (PromotionUtils.shouldHideSearch(context)) {
                        mPreferenceGroup.removePreference(mSearchPref);
                    } else {
                        mSearchPref.setEnabled(false);
                    }
                    mMicPref.setEnabled(false);
                } else {
                    mHideAllPref.setEnabled(true);
                    // Reads the current hide-all state, which this listener does not change.
                    boolean hideAll = mHideAllPref.isChecked();
                    if (!hideAll) {
                        mSettingsPref.setEnabled(true);
                        mThemePref.setEnabled(true);
                        mShufflePref.setEnabled(true);
                        mGifPref.setEnabled(true);
                        mStickerPref.setEnabled(true);
                        if (PromotionUtils.shouldHideSearch(context)) {
                            mPreferenceGroup.removePreference(mSearchPref);
                        } else {
                            mSearchPref.setEnabled(true);
                        }
                        mMicPref.setEnabled(true);
                    }
                }
                return true;
            }
        });

        // The initial enabled state follows hide-top-bar and the stored hide-all value, which is false when unset.
        boolean hideTopBar = mHideTopBarPref.isChecked();
        mHideAllPref.setEnabled(!hideTopBar);
        // Hide-top-bar overrides the stored value. With hide-top-bar checked and hide-all stored
        // false, hideAll is still true and every item starts disabled.
        boolean hideAll = hideTopBar || mHideAllPref.getSharedPreferences().getBoolean(PREF_KEY_TOP_BAR_HIDE_ALL, false);
        mSettingsPref.setEnabled(!hideAll);
        mThemePref.setEnabled(!hideAll);
        mShufflePref.setEnabled(!hideAll);
        mGifPref.setEnabled(!hideAll);
        mStickerPref.setEnabled(!hideAll);
        mMicPref.setEnabled(!hideAll);

        // Every toggle, including the search toggle below when it is kept, shares one listener
        // that requests the keyboard.
        mHideTopBarPref.setOnPreferenceClickListener(preferenceClickListener);
        mHideAllPref.setOnPreferenceClickListener(preferenceClickListener);
        mSettingsPref.setOnPreferenceClickListener(preferenceClickListener);
        mThemePref.setOnPreferenceClickListener(preferenceClickListener);
        mShufflePref.setOnPreferenceClickListener(preferenceClickListener);
        mGifPref.setOnPreferenceClickListener(preferenceClickListener);
        mStickerPref.setOnPreferenceClickListener(preferenceClickListener);
        mMicPref.setOnPreferenceClickListener(preferenceClickListener);

        // Search is handled last because it is either removed or given the same enabled state and
        // listener as the other items.
        if (PromotionUtils.shouldHideSearch(context)) {
            mPreferenceGroup.removePreference(mSearchPref);
        } else {
            mSearchPref.setEnabled(!hideAll);
            mSearchPref.setOnPreferenceClickListener(preferenceClickListener);
        }

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPref.edit().putBoolean(PREF_TOP_BAR_NEW_HINT, true).apply();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause so that the time on this screen is recorded under one
        // page name.
        MobclickAgent.onPageStart(getString(R.string.top_bar_pref_name));
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getString(R.string.top_bar_pref_name));
    }

    /**
     * Asks the IME for the soft keyboard on mEdit after any toggle click, as an implicit request.
     * Returning true marks the click as handled.
     */
    private Preference.OnPreferenceClickListener preferenceClickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            mImm.showSoftInput(mEdit, InputMethodManager.SHOW_IMPLICIT);
            return true;
        }
    };
}
