/*
 * Builds the dialog's layout in code: a 48 dp swatch above a PickerView of seek bars for hue
 * (0..360), saturation and brightness (0..100 each) and alpha (0..255). Each user move rebuilds
 * the colour from all four bars with Color.HSVToColor and paints the swatch. The caller reads the
 * swatch's getColor. The alpha bar and its label start hidden; setAlphaSliderVisible shows them.
 */
package emoji.keyboard.emoticonkeyboard.extras;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A dialog to pick a colour with hue, saturation, brightness and (optionally) transparency bars.
 * colorView shows the colour picked so far; the caller adds the buttons and reads it.
 */
public class ColorPickerDialog extends AlertDialog {
    public final PickerView colorPicker;
    public final ColorView colorView;

    public ColorPickerDialog(Context context, int initialColor) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 16 dp in pixels: on a density-2 screen the padding is 32 px and the swatch is 96 px
        // tall.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        colorView = new ColorView(context);
        layout.addView(colorView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, padding * 3));
        colorPicker = new PickerView(context, colorView, initialColor);
        layout.addView(colorPicker);
        setView(layout);
    }

    /** Shows one colour. */
    public static class ColorView extends View {
        /**
         * Changed only through setColor, which also sets the background, so the value read matches
         * what is shown.
         */
        private int color;

        public ColorView(Context context) {
            super(context);
        }

        public int getColor() {
            return color;
        }

        void setColor(int color) {
            this.color = color;
            setBackgroundColor(color);
        }
    }

    /** The bars; each move updates the ColorView. */
    public static class PickerView extends LinearLayout implements SeekBar.OnSeekBarChangeListener {
        private final ColorView colorView;
        private final SeekBar hueBar;
        private final SeekBar saturationBar;
        private final SeekBar valueBar;
        private final SeekBar alphaBar;
        private final TextView alphaLabel;

        PickerView(Context context, ColorView colorView, int initialColor) {
            super(context);
            setOrientation(VERTICAL);
            this.colorView = colorView;
            float[] hsv = new float[3];
            // Opaque red 0xFFFF0000 gives hsv {0, 1, 1}, so the bars start at 0, 100 and 100, and
            // alpha at 255.
            Color.colorToHSV(initialColor, hsv);
            hueBar = addBar(context, 360, Math.round(hsv[0]));
            saturationBar = addBar(context, 100, Math.round(hsv[1] * 100));
            valueBar = addBar(context, 100, Math.round(hsv[2] * 100));
            alphaLabel = new TextView(context);
            // Added before the alpha bar, so the label sits above it.
            addView(alphaLabel);
            alphaBar = addBar(context, 255, Color.alpha(initialColor));
            setAlphaSliderVisible(false);
            // Shows the exact initial colour; the bars hold rounded values, so the first user move
            // can shift the colour slightly.
            colorView.setColor(initialColor);
        }

        private SeekBar addBar(Context context, int max, int progress) {
            SeekBar bar = new SeekBar(context);
            bar.setMax(max);
            // Progress is set before the listener is attached, so building the bars repaints
            // nothing.
            bar.setProgress(progress);
            bar.setOnSeekBarChangeListener(this);
            addView(bar);
            return bar;
        }

        /** Without the alpha bar the colour keeps the alpha it started with. */
        public void setAlphaSliderVisible(boolean visible) {
            alphaBar.setVisibility(visible ? VISIBLE : GONE);
            alphaLabel.setVisibility(visible ? VISIBLE : GONE);
        }

        public void setAlphaSliderText(String text) {
            alphaLabel.setText(text);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only the user's drags repaint; progress set from code is ignored.
            if (!fromUser) {
                return;
            }
            // Hue stays in degrees, while saturation and brightness go back to 0..1: bars 120, 50
            // and 100 give a light green.
            float[] hsv = {hueBar.getProgress(), saturationBar.getProgress() / 100f, valueBar.getProgress() / 100f};
            // The alpha bar still holds its value while hidden, so the starting transparency is
            // kept.
            colorView.setColor(Color.HSVToColor(alphaBar.getProgress(), hsv));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
