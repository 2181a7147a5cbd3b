/*
 * Lets the user pick one of three keyboard sizes from radio buttons in the inflated layout and
 * shows a matching preview image. onFinishInflate tags each button with its ResizeSettingOptions
 * value and gives all three one shared checked-change listener. When a button becomes checked,
 * that listener unchecks the others, swaps the preview and reports the option to the
 * ResizeSettingListener. Tapping the preview forwards to the ShowInputMethodListener. Neither
 * listener is null-checked, so both setters must be called before the user interacts.
 */
package com.android.inputmethod.latin.kkuirearch.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.brinefen.keyboard.R;

import java.util.ArrayList;

public class ResizeSettingLayout extends RelativeLayout {
    private ImageView previewImage;

    public static enum ResizeSettingOptions {
        SMALL, NORMAL, LARGE
    }

    public interface ResizeSettingListener {
        void onResizeSettingChanged(ResizeSettingOptions option);
    }

    /**
     * Filled in onFinishInflate in SMALL, NORMAL, LARGE order; the shared listener walks it so
     * that only the newly checked button stays on.
     */
    public ArrayList<RadioButton> radioButtons = new ArrayList<RadioButton>();
    private ResizeSettingListener resizeSettingListener;
    private ShowInputMethodListener showInputMethodListener;

    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Unchecking also fires this callback, including the setChecked(false) calls just
            // below. Those calls return here without redrawing or notifying, so each selection
            // reports exactly once.
            if (isChecked) {
                for (RadioButton button : radioButtons) {
                    if (button != buttonView) {
                        button.setChecked(false);

                    }
                }
                ResizeSettingOptions option = (ResizeSettingOptions) buttonView.getTag();
                // NORMAL and any unmatched option keep this default preview; a LARGE tag, for
                // example, replaces it with resize_large_preview.
                int previewSrc = R.drawable.normal_keyboard_preview;
                switch (option) {
                    case SMALL:
                        previewSrc = R.drawable.resize_small_preview;
                        break;
                    case NORMAL:
                        break;
                    case LARGE:
                        previewSrc = R.drawable.resize_large_preview;
                        break;
                    default:
                        break;
                }
                previewImage.setImageResource(previewSrc);
                resizeSettingListener.onResizeSettingChanged(option);
            }
        }
    };

    public ResizeSettingLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ResizeSettingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // init views
        RadioButton button = ((RadioButton) findViewById(R.id.resize_small_button));
        // The tag is how the shared listener learns which option a button stands for; the cast in
        // onCheckedChanged relies on every listed button carrying one.
        button.setTag(ResizeSettingOptions.SMALL);
        button.setOnCheckedChangeListener(checkedChangeListener);
        radioButtons.add(button);

        button = ((RadioButton) findViewById(R.id.resize_normal_button));
        button.setTag(ResizeSettingOptions.NORMAL);
        button.setOnCheckedChangeListener(checkedChangeListener);
        radioButtons.add(button);

        button = (RadioButton) findViewById(R.id.resize_large_button);
        button.setTag(ResizeSettingOptions.LARGE);
        button.setOnCheckedChangeListener(checkedChangeListener);
        radioButtons.add(button);

        previewImage = (ImageView) findViewById(R.id.preview);
        previewImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                showInputMethodListener.onShowCurrentInputMethod();
            }
        });
    }

    public void setOnResizeSettingChangeListener(ResizeSettingListener listener) {
        this.resizeSettingListener = listener;
    }

    public void setOnShowCurrentInputMethodListener(ShowInputMethodListener listener) {
        this.showInputMethodListener = listener;
    }
}
