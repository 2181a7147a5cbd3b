/*
 * Shows a setting that turns the arrow keys row on or off, stored as the boolean preference
 * "show_bottom_arrows_row". onCreateView reads that preference, which defaults to false, into the
 * layout's checkbox and registers this fragment as the layout's change and preview listener. Each
 * change writes the preference back and records an event. A preview request is passed to the host
 * activity, which must be a KKEmojiSetupActivity. onResume and onPause bracket an analytics page
 * span.
 */
package com.android.inputmethod.latin.kkuirearch.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.inputmethod.latin.kkuirearch.KKEmojiSetupActivity;
import com.android.inputmethod.latin.kkuirearch.views.ArrowKeysSettingLayout;
import com.android.inputmethod.latin.kkuirearch.views.ShowInputMethodListener;
import com.brinefen.keyboard.R;
import com.umeng.analytics.MobclickAgent;

import emoji.keyboard.emoticonkeyboard.extras.EventTracker;

public class ArrowKeysSettingFragment extends BaseFragment implements
        ArrowKeysSettingLayout.OnArrowKeysSettingChangeListener, ShowInputMethodListener {
    private SharedPreferences mPreference;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.arrow_keys_setting_layout, container, false);

        ArrowKeysSettingLayout arrowKeysSettingLayout = (ArrowKeysSettingLayout) rootView;
        arrowKeysSettingLayout.setArrowKeysSettingChangeListener(this);

        mPreference = PreferenceManager.getDefaultSharedPreferences(getActivity());
        boolean isChecked = mPreference.getBoolean("show_bottom_arrows_row", false);
        // The checkbox mirrors the stored value. When it is off, the preview switches to the
        // normal keyboard image; when it is on, the layout's own preview is left as it is.
        arrowKeysSettingLayout.enableIndicator.setChecked(isChecked);

        if (!isChecked) {
            arrowKeysSettingLayout.previewView.setImageResource(R.drawable.normal_keyboard_preview);
        }

        arrowKeysSettingLayout.setOnShowCurrentInputMethodListener(this);

        return rootView;
    }

    @Override
    public void onArrowKeysSettingChanged(boolean isChecked) {
        // Writes the same key that onCreateView reads; apply() saves in the background without
        // blocking the UI thread.
        mPreference.edit().putBoolean("show_bottom_arrows_row", isChecked).apply();
        EventTracker.trackEvent(mActivity, "ARROW_KEYS_SET");
    }

    @Override
    public void onShowCurrentInputMethod() {
        // Throws ClassCastException if the fragment is hosted by any other activity.
        KKEmojiSetupActivity activity = (KKEmojiSetupActivity) getActivity();
        activity.showThemePreviewDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The same title string is passed to onPageEnd in onPause, so start and end pair up.
        MobclickAgent.onPageStart(getString(R.string.layout_setting_arrow_key_page_title));
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getString(R.string.layout_setting_arrow_key_page_title));
    }
}
