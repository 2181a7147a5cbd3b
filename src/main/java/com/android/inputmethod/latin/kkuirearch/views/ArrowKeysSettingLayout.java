/*
 * A settings panel with a switch and a preview image. Toggling the switch swaps the preview
 * between the arrow-keys picture and the normal keyboard picture, then reports the new state to
 * the change listener. Tapping the preview asks a second listener to show the current input
 * method. Both listeners are called without null checks, so both setters must be called before the
 * user can touch the views.
 */
package com.android.inputmethod.latin.kkuirearch.views;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brinefen.keyboard.R;

public class ArrowKeysSettingLayout extends RelativeLayout {
    public SwitchCompat enableIndicator;
    public ImageView previewView;
    private OnArrowKeysSettingChangeListener changeListener;
    private ShowInputMethodListener showInputMethodListener;

    public ArrowKeysSettingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArrowKeysSettingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The views are looked up here rather than in the constructors because the children exist
        // only once inflation has finished.
        enableIndicator = (SwitchCompat) findViewById(R.id.enable_indicator);
        enableIndicator.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    previewView.setImageResource(R.drawable.arrow_keys_on);
                } else {
                    previewView.setImageResource(R.drawable.normal_keyboard_preview);
                }
                // The listener is called on every toggle, for both checked and unchecked states,
                // and only after the preview image has been swapped.
                changeListener.onArrowKeysSettingChanged(b);
            }
        });
        previewView = (ImageView) findViewById(R.id.preview);
        previewView.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                showInputMethodListener.onShowCurrentInputMethod();
            }
        });


    }

    public void setArrowKeysSettingChangeListener(OnArrowKeysSettingChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public void setOnShowCurrentInputMethodListener(ShowInputMethodListener showInputMethodListener) {
        this.showInputMethodListener = showInputMethodListener;
    }

    public interface OnArrowKeysSettingChangeListener {
        void onArrowKeysSettingChanged(boolean b);
    }
}
