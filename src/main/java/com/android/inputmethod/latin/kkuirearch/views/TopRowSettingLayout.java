/*
 * Lets the user choose what sits above the keyboard (nothing, a number row or an emoji row) from
 * three radio buttons in the inflated layout, and shows a matching preview. Each button carries
 * its TopRowSettingOptions value as a tag and shares one checked-change listener. That listener
 * unchecks the others, updates the preview and the emoji-customize indicators, logs an event
 * through EventTracker and then notifies the TopRowSettingListener. selectOption checks a button
 * from code, so it runs the same path. Separate buttons open the top-emoji settings screen and the
 * billing screen, and tapping the preview asks the ShowInputMethodListener to show the input
 * method.
 */
package com.android.inputmethod.latin.kkuirearch.views;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.inputmethod.latin.kkuirearch.TopEmojiSettingActiviy;
import com.brinefen.keyboard.R;
import com.miriria.billing.BillingActivity;

import emoji.keyboard.emoticonkeyboard.extras.EventTracker;

import java.util.ArrayList;

public class TopRowSettingLayout extends RelativeLayout {
    public interface TopRowSettingListener {
        void onTopRowSettingChanged(TopRowSettingOptions option);
    }

    public static enum TopRowSettingOptions {
        HIDE, SHOW_NUMBER_ROW, SHOW_EMOJI_ROW
    }

    private ArrayList<RadioButton> radioButtons = new ArrayList<RadioButton>();
    private RadioButton hideIndicator;
    private TextView upgradeButton;

    private ImageView previewImage;
    private RadioButton showNumberIndicator;
    private RadioButton showEmojiIndicator;
    private Button customEmojiButton;
    private View topEmojiIndicator;
    private View updateIndicator;
    private TopRowSettingListener settingListener;
    private ShowInputMethodListener showInputMethodListener;
    /**
     * Kept from the constructor for the listeners, which use it to load animations, log events,
     * write preferences and start activities.
     */
    private Context context;

    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The unchecking loop below re-enters this callback with isChecked false, which exits
            // here, so one selection produces one tracked event and one listener call.
            if (isChecked) {
                for (RadioButton button : radioButtons) {
                    if (button != buttonView) {
                        button.setChecked(false);

                    }
                }
                // HIDE leaves this normal preview in place; the other two options swap in their
                // own image.
                int previewSrc = R.drawable.normal_keyboard_preview;
                TopRowSettingOptions option = (TopRowSettingOptions) buttonView.getTag();
                switch (option) {
                    case HIDE:
                        topEmojiIndicator.setVisibility(View.GONE);
                        updateIndicator.setVisibility(View.GONE);
                        EventTracker.trackEvent(context, "emoji_setting_top_row_hide_btn_clicked");
                        break;
                    case SHOW_NUMBER_ROW:
                        previewSrc = R.drawable.top_row_number_preview;
                        topEmojiIndicator.setVisibility(View.GONE);
                        updateIndicator.setVisibility(View.GONE);
                        EventTracker.trackEvent(context, "emoji_setting_top_row_number_btn_clicked");
                        break;
                    case SHOW_EMOJI_ROW:
                        previewSrc = R.drawable.top_row_emoji_preview;
                        // Only the emoji row shows the customize indicator, and each named case
                        // hides updateIndicator.
                        topEmojiIndicator.setVisibility(View.VISIBLE);
                        updateIndicator.setVisibility(View.GONE);

                        Animation animation = AnimationUtils.loadAnimation(context, R.anim.shake_x_slow);
                        if (animation != null) {
                            topEmojiIndicator.startAnimation(animation);
                        }
                        EventTracker.trackEvent(context, "emoji_setting_customize_top_row_btn_clicked");
                        // Records under pref_top_row_red_dot_hint that the emoji row was chosen;
                        // this layout only writes the flag and never reads it.
                        PreferenceManager.getDefaultSharedPreferences(context).edit()
                                .putBoolean("pref_top_row_red_dot_hint", true).apply();
                        break;
                    default:
                        break;
                }
                previewImage.setImageResource(previewSrc);
                // settingListener has no null check, so setOnTopRowSettingChangedListener must be
                // called before any button is checked, including through selectOption.
                settingListener.onTopRowSettingChanged(option);
            }
        }
    };

    public TopRowSettingLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public TopRowSettingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Attaching a checked-change listener does not fire it. Because of that, topEmojiIndicator
        // and updateIndicator, which are looked up further down, are set before the callback can
        // first use them.
        hideIndicator = (RadioButton) findViewById(R.id.hide_indicator);
        hideIndicator.setOnCheckedChangeListener(checkedChangeListener);
        hideIndicator.setTag(TopRowSettingOptions.HIDE);
        radioButtons.add(hideIndicator);

        showNumberIndicator = (RadioButton) findViewById(R.id.show_number_indicator);
        showNumberIndicator.setOnCheckedChangeListener(checkedChangeListener);
        showNumberIndicator.setTag(TopRowSettingOptions.SHOW_NUMBER_ROW);
        radioButtons.add(showNumberIndicator);

        showEmojiIndicator = (RadioButton) findViewById(R.id.show_emoji_indicator);
        showEmojiIndicator.setOnCheckedChangeListener(checkedChangeListener);
        showEmojiIndicator.setTag(TopRowSettingOptions.SHOW_EMOJI_ROW);
        radioButtons.add(showEmojiIndicator);

        previewImage = (ImageView) findViewById(R.id.preview);
        previewImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                showInputMethodListener.onShowCurrentInputMethod();
            }
        });
        customEmojiButton = (Button) findViewById(R.id.custom_top_emoji);
        customEmojiButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent activityIntent = new Intent(context, TopEmojiSettingActiviy.class);

                context.startActivity(activityIntent);
                EventTracker.trackEvent(context,
                        "emoji_setting_customize_top_row_prompt_clicked");
            }
        });
        topEmojiIndicator = findViewById(R.id.top_emoji_indicator);
        updateIndicator = findViewById(R.id.update_indicator);

        upgradeButton = (TextView) findViewById(R.id.upgrade_btn);
        upgradeButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BillingActivity.class);
                // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed when context is not an
                // Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
    }

    public void setOnTopRowSettingChangedListener(TopRowSettingListener listener) {
        this.settingListener = listener;
    }

    public final void selectOption(TopRowSettingOptions option) {
        for (RadioButton button : radioButtons) {
            // Tags are enum constants, so identity comparison matches the one button for that
            // option. Checking it runs checkedChangeListener: selectOption(SHOW_EMOJI_ROW), for
            // example, unchecks the other two, shows top_row_emoji_preview, shakes the indicator,
            // sets the preference and notifies settingListener. An already checked button does not
            // change state, so the callback does not fire again.
            if (button.getTag() == option) {
                button.setChecked(true);
            }
        }
    }

    public void setOnShowCurrentInputMethodListener(ShowInputMethodListener listener) {
        this.showInputMethodListener = listener;
    }
}
