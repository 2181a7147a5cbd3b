/*
 * Shows the keyboard layout style choice, restores the saved choice into the radio buttons and
 * saves each new choice. onCreateView inflates the view and registers this fragment as its change
 * and preview listener. It then reads the int under keyboard_layout_style_id and checks the
 * matching button. onRelayoutSettingChanged maps the chosen option back to the same int codes and
 * writes it, using mPreference, which only onCreateView assigns.
 */
package com.android.inputmethod.latin.kkuirearch.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.android.inputmethod.latin.kkuirearch.KKEmojiSetupActivity;
import com.android.inputmethod.latin.kkuirearch.views.RelayoutSetting;
import com.android.inputmethod.latin.kkuirearch.views.ShowInputMethodListener;
import com.brinefen.keyboard.R;
import com.umeng.analytics.MobclickAgent;

import emoji.keyboard.emoticonkeyboard.extras.EventTracker;

public class RelayoutSettingFragment extends BaseFragment implements RelayoutSetting.OnRelayoutSettingChangeListener,
        ShowInputMethodListener {

    /**
     * Stored int codes for each option; reading and writing both translate through them, so
     * renumbering breaks already saved values.
     */
    public static final int RELAYOUT_SETTING_VALUE_FULL = 0;
    public static final int RELAYOUT_SETTING_VALUE_LEFT = 1;
    public static final int RELAYOUT_SETTING_VALUE_RIGHT = 2;
    public static final int RELAYOUT_SETTING_VALUE_THUMB = 3;

    private SharedPreferences mPreference;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.relayout_setting_layout, container, false);
        // The layout's root must itself be a RelayoutSetting, or this cast throws
        // ClassCastException.
        RelayoutSetting view = (RelayoutSetting) rootView;
        view.setOnRelayoutSettingChangeListener(this);

        mPreference = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Default 0 gives FULL when nothing is saved; any value outside 0 to 3, for example 7,
        // falls to the default branch and also leaves FULL.
        int prevRelayout = mPreference.getInt("keyboard_layout_style_id", 0);
        RelayoutSetting.RelayoutSettingOptions option = RelayoutSetting.RelayoutSettingOptions.FULL;
        switch (prevRelayout) {
            case RELAYOUT_SETTING_VALUE_FULL:
                option = RelayoutSetting.RelayoutSettingOptions.FULL;
                break;
            case RELAYOUT_SETTING_VALUE_LEFT:
                option = RelayoutSetting.RelayoutSettingOptions.LEFT;
                break;
            case RELAYOUT_SETTING_VALUE_RIGHT:
                option = RelayoutSetting.RelayoutSettingOptions.RIGHT;
                break;
            case RELAYOUT_SETTING_VALUE_THUMB:
                option = RelayoutSetting.RelayoutSettingOptions.THUMB;
                break;
            default:
                break;
        }
        // Each radio button is tagged with the option it stands for
        for (RadioButton button : view.radioButtons) {
            // Enum constants are single instances, so == on the tag is enough to find the matching
            // button.
            if (button.getTag() == option) {
                button.setChecked(true);
            }
        }
        view.setOnShowCurrentInputMethodListener(this);
        return rootView;
    }

    @Override
    public void onRelayoutSettingChanged(RelayoutSetting.RelayoutSettingOptions option) {
        // Tracked on every callback, even when the same option is picked again.
        EventTracker.trackEvent(mActivity, "RELAYOUT_SET");
        int param = 0;
        switch (option) {
            // FULL leaves param at 0, which equals RELAYOUT_SETTING_VALUE_FULL.
            case FULL:
                break;
            case LEFT:
                param = RELAYOUT_SETTING_VALUE_LEFT;
                break;
            case RIGHT:
                param = RELAYOUT_SETTING_VALUE_RIGHT;
                break;
            case THUMB:
                param = RELAYOUT_SETTING_VALUE_THUMB;
                break;
        }
        // apply updates the in-memory preferences at once and writes to disk in the background.
        mPreference.edit().putInt("keyboard_layout_style_id", param).apply();
    }

    @Override
    public void onShowCurrentInputMethod() {
        // Assumes the host is KKEmojiSetupActivity; any other host makes this cast throw
        // ClassCastException.
        KKEmojiSetupActivity activity = (KKEmojiSetupActivity) getActivity();
        activity.showThemePreviewDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Started here and ended in onPause with the same title, so analytics times the page while
        // it is visible.
        MobclickAgent.onPageStart(getString(R.string.layout_setting_one_hand_page_title));
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getString(R.string.layout_setting_one_hand_page_title));
    }
}
