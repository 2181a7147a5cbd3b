/*
 * A settings panel of four radio buttons, one per RelayoutSettingOptions value, plus a preview
 * image. onFinishInflate tags each button with its option and attaches one shared listener. When a
 * button becomes checked, the listener unchecks the others, picks a preview drawable for that
 * option and reports the option to the change listener. A tablet-variant drawable is used on wide
 * portrait screens. Tapping the preview asks a second listener to show the current input method.
 * Both listeners are called without null checks, so they must be set before the user interacts.
 */
package com.android.inputmethod.latin.kkuirearch.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.brinefen.keyboard.R;

import java.util.ArrayList;

public class RelayoutSetting extends RelativeLayout {
    /**
     * The list is filled in onFinishInflate in the order full, left, right, thumb. The checked
     * listener walks it to keep only one button checked.
     */
    public ArrayList<RadioButton> radioButtons = new ArrayList<>();
    private OnRelayoutSettingChangeListener listener;
    private ImageView previewView;
    private ShowInputMethodListener showInputMethodListener;
    /**
     * All four buttons share this listener, and it acts only when a button becomes checked. The
     * setChecked(false) calls below fire it again for the other buttons, but those calls do
     * nothing.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if (isChecked) {
                for (RadioButton button : radioButtons) {
                    if (button != compoundButton) {
                        button.setChecked(false);
                    }
                }
                // The tag set in onFinishInflate identifies which option this button stands for.
                RelayoutSettingOptions options = (RelayoutSettingOptions) compoundButton.getTag();
                WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                int screenWidth = windowManager.getDefaultDisplay().getWidth();
                int screenHeight = windowManager.getDefaultDisplay().getHeight();
                DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
                float density = dm.density;
                // The screen size is converted to dp and rounded. For example, 1200x1920 pixels at
                // density 2.0 gives 600x960 dp.
                int width = (int) (screenWidth / density + 0.5f);
                int height = (int) (screenHeight / density + 0.5f);
                int imageResource = R.drawable.normal_keyboard_preview;
                switch (options) {
                    case FULL:
                        // A tablet preview is chosen only when the screen is in portrait (width
                        // under height) and at least 600 dp wide. The 600x960 example qualifies,
                        // while the same screen in landscape, 960x600, gets the phone preview.
                        if (width < height && width >= 600) {
                            imageResource = R.drawable.normal_keyboard_preview_tablet;
                        } else {
                            imageResource = R.drawable.normal_keyboard_preview;
                        }
                        break;
                    case LEFT:
                        if (width < height && width >= 600) {
                            imageResource = R.drawable.relayout_left_preview_tablet;
                        } else {
                            imageResource = R.drawable.relayout_left_preview;
                        }
                        break;
                    case RIGHT:
                        if (width < height && width >= 600) {
                            imageResource = R.drawable.relayout_right_preview_tablet;
                        } else {
                            imageResource = R.drawable.relayout_right_preview;
                        }
                        break;
                    case THUMB:
                        if (width < height && width >= 600) {
                            imageResource = R.drawable.relayout_thumb_preview_tablet;
                        } else {
                            imageResource = R.drawable.relayout_thumb_preview;
                        }
                        break;
                }
                previewView.setImageResource(imageResource);
                // This is reported only for the newly checked button, and only after the preview
                // has been updated.
                listener.onRelayoutSettingChanged(options);
            }
        }
    };
    private Context context;

    public RelayoutSetting(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public RelayoutSetting(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The buttons are looked up after inflation because the child views do not exist earlier.
        RadioButton fullButton = (RadioButton) findViewById(R.id.relayout_full_button);
        fullButton.setTag(RelayoutSettingOptions.FULL);
        fullButton.setOnCheckedChangeListener(checkedChangeListener);
        radioButtons.add(fullButton);

        RadioButton leftButton = (RadioButton) findViewById(R.id.relayout_left_button);
        leftButton.setTag(RelayoutSettingOptions.LEFT);
        leftButton.setOnCheckedChangeListener(checkedChangeListener);
        radioButtons.add(leftButton);

        RadioButton rightButton = (RadioButton) findViewById(R.id.relayout_right_button);
        rightButton.setTag(RelayoutSettingOptions.RIGHT);
        rightButton.setOnCheckedChangeListener(checkedChangeListener);
        radioButtons.add(rightButton);

        RadioButton thumbButton = (RadioButton) findViewById(R.id.relayout_thumb_button);
        thumbButton.setTag(RelayoutSettingOptions.THUMB);
        thumbButton.setOnCheckedChangeListener(checkedChangeListener);
        radioButtons.add(thumbButton);

        previewView = (ImageView) findViewById(R.id.preview);
        previewView.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                showInputMethodListener.onShowCurrentInputMethod();
            }
        });
    }

    public void setOnRelayoutSettingChangeListener(OnRelayoutSettingChangeListener listener) {
        this.listener = listener;
    }

    public void setOnShowCurrentInputMethodListener(ShowInputMethodListener showInputMethodListener) {
        this.showInputMethodListener = showInputMethodListener;
    }

    public interface OnRelayoutSettingChangeListener {
        void onRelayoutSettingChanged(RelayoutSettingOptions options);
    }

    /**
     * The values are stored as button tags and handed to the change listener.
     */
    public static enum RelayoutSettingOptions {
        FULL,
        LEFT,
        RIGHT,
        THUMB;
    }
}
