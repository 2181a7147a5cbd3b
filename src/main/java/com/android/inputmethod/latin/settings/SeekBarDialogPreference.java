/*
 * Edits an integer preference in a dialog whose seek bar runs from 0 to maxValue minus minValue.
 * Each value is the progress plus minValue, clamped and snapped down to stepValue. The
 * ValueListener supplies the current and default values and their text, and receives previews and
 * the final save or removal, so it must be set before the dialog is shown. OK, Cancel and Default
 * all land in onClick.
 */
package com.android.inputmethod.latin.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import emoji.keyboard.emoticonkeyboard.R;

/**
 * A preference edited in a dialog with a seek bar from minValue to maxValue. The value is read,
 * previewed, saved and shown through a ValueListener.
 */
public final class SeekBarDialogPreference extends DialogPreference
        implements SeekBar.OnSeekBarChangeListener {

    public interface ValueListener {
        int getCurrentValue();

        int getDefaultValue();

        /** Called when the user lets go of the bar, to let them hear or feel the value. */
        void preview(int value);

        void save(int value, String key);

        /** Goes back to the default value. */
        void remove(String key);

        String format(int value);
    }

    private final int maxValue;
    private final int minValue;
    private final int stepValue;
    private TextView valueView;
    private SeekBar seekBar;
    private ValueListener valueListener;

    public SeekBarDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SeekBarDialogPreference, 0, 0);
        // Without these attributes the range is 0 to 100 with no step.
        maxValue = a.getInt(R.styleable.SeekBarDialogPreference_maxValue, 100);
        minValue = a.getInt(R.styleable.SeekBarDialogPreference_minValue, 0);
        stepValue = a.getInt(R.styleable.SeekBarDialogPreference_stepValue, 0);
        a.recycle();
    }

    public void setValueListener(ValueListener listener) {
        valueListener = listener;
        // Shows the current value as the summary before the dialog is ever opened.
        setSummary(valueListener.format(valueListener.getCurrentValue()));
    }

    @Override
    protected View onCreateDialogView() {
        Context context = getContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Converts 16 dp to pixels: at density 2 this is 32.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        valueView = new TextView(context);
        valueView.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.addView(valueView);
        seekBar = new SeekBar(context);
        // Progress is offset by minValue: a range of 20 to 80 makes the bar run from 0 to 60.
        seekBar.setMax(maxValue - minValue);
        seekBar.setOnSeekBarChangeListener(this);
        layout.addView(seekBar);
        return layout;
    }

    private int clipValue(int value) {
        // Clamps into range, then rounds down to a multiple of stepValue; a step of 0 or 1 leaves
        // the clamped value alone. With range 0 to 100 and step 5, 47 becomes 45 and 130 becomes
        // 100.
        int clipped = Math.max(minValue, Math.min(maxValue, value));
        if (stepValue <= 1) {
            return clipped;
        }
        return clipped - (clipped % stepValue);
    }

    private int getValueFromProgress(int progress) {
        return clipValue(progress + minValue);
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        int value = valueListener.getCurrentValue();
        // The text shows the stored value as it is, while the bar gets the clamped, snapped
        // position.
        valueView.setText(valueListener.format(value));
        seekBar.setProgress(clipValue(value) - minValue);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        builder.setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(android.R.string.cancel, this)
                .setNeutralButton(R.string.seek_bar_dialog_default, this);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        super.onClick(dialog, which);
        String key = getKey();
        if (which == DialogInterface.BUTTON_NEUTRAL) {
            // Default shows the default value and has the listener drop the stored one; Cancel
            // changes nothing.
            setSummary(valueListener.format(valueListener.getDefaultValue()));
            valueListener.remove(key);
        } else if (which == DialogInterface.BUTTON_POSITIVE) {
            int value = getValueFromProgress(seekBar.getProgress());
            setSummary(valueListener.format(value));
            valueListener.save(value, key);
        }
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        int value = getValueFromProgress(progress);
        valueView.setText(valueListener.format(value));
        if (!fromUser) {
            // Only programmatic changes move the bar to the snapped spot; while dragging, the bar
            // follows the finger and only the text snaps.
            bar.setProgress(value - minValue);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        // Previews once per drag, when the finger lifts.
        valueListener.preview(getValueFromProgress(bar.getProgress()));
    }
}
