/*
 * Shows the keyboard's top-row setting (hidden, number row or emoji row) and saves the user's
 * choice. The stored choice is a string under "show_top_number_row_emoji". On creation it is read
 * back to preselect an option in the inflated layout. The layout then reports changes to
 * onTopRowSettingChanged, which writes the new value. The fragment also reports page start and end
 * to analytics, and forwards the layout's show-input-method request to the host activity.
 */
package com.android.inputmethod.latin.kkuirearch.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.inputmethod.latin.kkuirearch.KKEmojiSetupActivity;
import com.android.inputmethod.latin.kkuirearch.views.ShowInputMethodListener;
import com.android.inputmethod.latin.kkuirearch.views.TopRowSettingLayout;
import com.brinefen.keyboard.R;
import com.umeng.analytics.MobclickAgent;

import emoji.keyboard.emoticonkeyboard.extras.EventTracker;

public class TopRowSettingFragment extends BaseFragment implements
        TopRowSettingLayout.TopRowSettingListener, ShowInputMethodListener {

    /**
     * These are the only values ever stored. onCreateView decodes them to 0, 1 and 2 to match its
     * case labels, so they must stay decimal digit strings.
     */
    public static final String TOP_ROW_SETTING_VALUE_HIDE = "0";
    public static final String TOP_ROW_SETTING_VALUE_SHOW_NUMBER = "1";
    public static final String TOP_ROW_SETTING_VALUE_SHOW_EMOJI = "2";

    /**
     * This is set in onCreateView, and onTopRowSettingChanged writes through it, so the view must
     * be created before any change arrives.
     */
    private SharedPreferences mPreference;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.top_row_setting_layout, container, false);
        TopRowSettingLayout layout = (TopRowSettingLayout) v;
        layout.setOnTopRowSettingChangedListener(this);
        mPreference = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // A missing key falls back to "0", which selects hide. A stored "2" decodes to 2 and
        // selects the emoji row. Any number outside 0–2 hits default and leaves the layout's own
        // selection as it is.
        switch (Integer.decode(mPreference.getString("show_top_number_row_emoji",
                TOP_ROW_SETTING_VALUE_HIDE))) {
            case 0:
                layout.selectOption(TopRowSettingLayout.TopRowSettingOptions.HIDE);
                break;
            case 1:
                layout.selectOption(TopRowSettingLayout.TopRowSettingOptions.SHOW_NUMBER_ROW);
                break;
            case 2:
                layout.selectOption(TopRowSettingLayout.TopRowSettingOptions.SHOW_EMOJI_ROW);
                break;
            default:
                break;
        }
        layout.setOnShowCurrentInputMethodListener(this);
        // The arguments bundle is dereferenced directly, so the fragment must be created with one.
        // A type of "emoji_row" overrides the stored choice with the emoji row.
        Bundle bundle = getArguments();
        String type = bundle.getString("type", "hide");
        if (type.equals("emoji_row")) {
            layout.selectOption(TopRowSettingLayout.TopRowSettingOptions.SHOW_EMOJI_ROW);
        }
        return v;
    }

    @Override
    public void onTopRowSettingChanged(TopRowSettingLayout.TopRowSettingOptions option) {
        EventTracker.trackEvent(mActivity, "TOP_ROW_SET");
        // Every change is tracked, and the store uses apply, so the write is asynchronous.
        switch (option) {
            case HIDE:
                mPreference.edit().putString("show_top_number_row_emoji",
                        TOP_ROW_SETTING_VALUE_HIDE).apply();
                break;
            case SHOW_NUMBER_ROW:
                mPreference.edit().putString("show_top_number_row_emoji",
                    TOP_ROW_SETTING_VALUE_SHOW_NUMBER).apply();
                break;
            case SHOW_EMOJI_ROW:
                mPreference.edit().putString("show_top_number_row_emoji",
                    TOP_ROW_SETTING_VALUE_SHOW_EMOJI).apply();
                break;
        }
    }

    /**
     * The cast needs the fragment to be hosted by KKEmojiSetupActivity, or it throws
     * ClassCastException.
     */
    @Override
    public void onShowCurrentInputMethod() {
        ((KKEmojiSetupActivity) getActivity()).showThemePreviewDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The same title string names the page in onResume and onPause, so the start and end calls
        // pair up.
        MobclickAgent.onPageStart(getString(
                R.string.layout_setting_top_row_page_title));
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getString(
                R.string.layout_setting_top_row_page_title));
    }

}
