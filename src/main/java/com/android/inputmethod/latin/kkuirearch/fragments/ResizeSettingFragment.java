/*
 * Shows the keyboard size choice, restores it from the float stored under keyboard_layout_size and
 * saves each new choice. onCreateView inflates the view and registers this fragment as its
 * listener. It then sorts the stored float into SMALL, NORMAL or LARGE and checks the button
 * tagged with that option. onResizeSettingChanged writes the scale for the chosen option through
 * mPreference, which only onCreateView assigns.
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
import com.android.inputmethod.latin.kkuirearch.views.ResizeSettingLayout;
import com.android.inputmethod.latin.kkuirearch.views.ShowInputMethodListener;
import com.brinefen.keyboard.R;
import com.umeng.analytics.MobclickAgent;

import emoji.keyboard.emoticonkeyboard.extras.EventTracker;

public class ResizeSettingFragment extends BaseFragment implements ResizeSettingLayout.ResizeSettingListener,
        ShowInputMethodListener {

    private SharedPreferences mPreference;

    /**
     * Scale factors written per option; reading only compares with 1, so these exact values matter
     * just when saving.
     */
    public static final float RESIZE_SETTING_VALUE_SMALL = 0.8f;
    public static final float RESIZE_SETTING_VALUE_NORMAL = 1;
    public static final float RESIZE_SETTING_VALUE_LARGE = 1.1f;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.resize_setting_layout, container, false);
        ResizeSettingLayout view = (ResizeSettingLayout) rootView;
        view.setOnResizeSettingChangeListener(this);

        mPreference = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Comparing with 1 maps every stored value. For example, 0.8 or 0.9 gives SMALL, 1.1 gives
        // LARGE, and exactly 1 or NaN gives NORMAL because every comparison with NaN is false.
        float sizeValue = mPreference.getFloat("keyboard_layout_size", 1);
        ResizeSettingLayout.ResizeSettingOptions option;
        if (sizeValue < 1) {
            option = ResizeSettingLayout.ResizeSettingOptions.SMALL;
        } else if (sizeValue > 1) {
            option = ResizeSettingLayout.ResizeSettingOptions.LARGE;
        } else {
            option = ResizeSettingLayout.ResizeSettingOptions.NORMAL;
        }
        // Each radio button is tagged with the option it stands for
        for (RadioButton button : view.radioButtons) {
            // Enum constants are single instances, so == on the tag finds the matching button.
            if (button.getTag() == option) {
                button.setChecked(true);
            }
        }
        view.setOnShowCurrentInputMethodListener(this);

        return rootView;
    }

    @Override
    public void onResizeSettingChanged(ResizeSettingLayout.ResizeSettingOptions option) {
        EventTracker.trackEvent(mActivity, "RESIZE_SET");
        // Starts at NORMAL so the write always has a value; the NORMAL case stores the literal 1,
        // the same as RESIZE_SETTING_VALUE_NORMAL.
        float value = RESIZE_SETTING_VALUE_NORMAL;
        switch (option) {
            case SMALL:
                value = RESIZE_SETTING_VALUE_SMALL;
                break;
            case NORMAL:
                value = 1;
                break;
            case LARGE:
                value = RESIZE_SETTING_VALUE_LARGE;
                break;
        }
        // apply updates memory at once and saves to disk in the background.
        mPreference.edit().putFloat("keyboard_layout_size", value).apply();
    }

    @Override
    public void onShowCurrentInputMethod() {
        // Assumes the host is KKEmojiSetupActivity; another host makes this cast throw
        // ClassCastException.
        KKEmojiSetupActivity activity = (KKEmojiSetupActivity) getActivity();
        activity.showThemePreviewDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause under the same title so analytics times the page while it is
        // visible.
        MobclickAgent.onPageStart(getString(R.string.layout_setting_resize_page_title));
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getString(R.string.layout_setting_resize_page_title));
    }
}
