package com.android.inputmethod.keyboard;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

/**
 * The platform keyboard view of the letters, drawing each key's background and label with what
 * KeyboardSwitcher read from the settings; a part left null or 0 is drawn as the platform's
 * KeyboardView style has it.
 */
public final class LettersKeyboardView extends KeyboardView {
    /** In the order of their ids, as obtainStyledAttributes needs. */
    private static final int[] STYLE = {android.R.attr.keyBackground, android.R.attr.keyTextSize,
            android.R.attr.labelTextSize, android.R.attr.keyTextColor};
    private final Drawable styleKeyBackground;
    private final float keyTextSize;
    private final float labelTextSize;
    private final int styleTextColor;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect padding = new Rect();
    Drawable keyBackground;
    int keyTextColor;
    Typeface typeface;
    /** Percentage of the style's label sizes. */
    int textScale = 100;

    public LettersKeyboardView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // The platform's default style of KeyboardView, whose attribute is not public.
        final TypedArray a = context.obtainStyledAttributes(attrs, STYLE,
                Resources.getSystem().getIdentifier("keyboardViewStyle", "attr", "android"), 0);
        styleKeyBackground = a.getDrawable(0);
        keyTextSize = a.getDimension(1, 0);
        labelTextSize = a.getDimension(2, 0);
        styleTextColor = a.getColor(3, 0);
        a.recycle();
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void onDraw(final Canvas canvas) {
        final Keyboard keyboard = getKeyboard();
        final Drawable background = keyBackground != null ? keyBackground : styleKeyBackground;
        background.getPadding(padding);
        final int textColor = keyTextColor != 0 ? keyTextColor : styleTextColor;
        paint.setTypeface(typeface);
        for (final Keyboard.Key key : keyboard.getKeys()) {
            canvas.save();
            canvas.translate(getPaddingLeft() + key.x, getPaddingTop() + key.y);
            background.setState(key.getCurrentDrawableState());
            background.setBounds(0, 0, key.width, key.height);
            background.draw(canvas);
            if (key.label != null) {
                String label = key.label.toString();
                // Shifted, a letter shows in upper case, as the platform's view shows it.
                if (keyboard.isShifted() && label.length() < 3 && Character.isLowerCase(label.charAt(0))) {
                    label = label.toUpperCase();
                }
                paint.setColor(textColor);
                paint.setTextSize((label.length() > 1 ? labelTextSize : keyTextSize) * textScale / 100);
                canvas.drawText(label, (key.width - padding.left - padding.right) / 2f + padding.left,
                        (key.height - padding.top - padding.bottom + paint.getTextSize() - paint.descent()) / 2f
                                + padding.top, paint);
            } else if (key.icon != null) {
                final int width = key.icon.getIntrinsicWidth();
                final int height = key.icon.getIntrinsicHeight();
                key.icon.setBounds((key.width - width) / 2, (key.height - height) / 2,
                        (key.width + width) / 2, (key.height + height) / 2);
                key.icon.draw(canvas);
            }
            canvas.restore();
        }
    }
}
