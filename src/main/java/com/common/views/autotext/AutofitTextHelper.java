/*
 * Shrinks a TextView's text size until its text fits the view's width within its line limit, never
 * going above the size the view had when the helper was built and never ending below a minimum.
 * create builds a helper and applies XML settings, setEnabled hooks text and layout listeners that
 * call refit, and refit runs performAutofit, which binary-searches the size with findFittingSize
 * and writes the result back to the view in pixels. Each setter changes one setting and refits at
 * once, but only when the new value differs from the stored one.
 */
package com.common.views.autotext;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.SingleLineTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import emoji.keyboard.emoticonkeyboard.R;

import java.util.ArrayList;

public final class AutofitTextHelper {
    TextView textView;

    private TextPaint textPaint;
    private int maxLines;
    private boolean enabled;
    float minTextSize;
    float maxTextSize;
    float precision;

    private TextWatcher textWatcher = new TextChangeListener();
    private View.OnLayoutChangeListener layoutListener = new LayoutChangeListener();

    private ArrayList<OnFitListener> listeners;
    private float originalTextSize;
    /**
     * True only for the duration of the performAutofit call inside refit.
     */
    boolean isResizing;

    public static AutofitTextHelper create(TextView view, AttributeSet attrs, int defStyle) {
        AutofitTextHelper helper = new AutofitTextHelper(view);
        boolean enabled = true;

        if (attrs != null) {
            Context context = view.getContext();
            // The helper's current values are the fallbacks, so an attribute missing from the XML
            // keeps the constructor's defaults; the cast to int drops any fraction of the default
            // minimum.
            int minTextSize = (int) helper.minTextSize;
            float precision = helper.precision;
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AutofitTextView, defStyle, 0);
            enabled = ta.getBoolean(2, true);
            minTextSize = ta.getDimensionPixelSize(0, minTextSize);
            precision = ta.getFloat(1, precision);
            ta.recycle();

            helper.setMinTextSize(TypedValue.COMPLEX_UNIT_PX, minTextSize).setPrecision(precision);
        }

        // Always applied, even without attributes: enabled starts false, so setEnabled(true) here
        // is what registers the listeners and runs the first fit.
        helper.setEnabled(enabled);
        return helper;
    }

    // 计算文字大小
    private static void performAutofit(TextView textView, TextPaint textPaint, float minTextSize, float maxTextSize, int maxLines, float precision) {
        // A non-positive or Integer.MAX_VALUE line limit gives no bounded line count to fit into,
        // so the size is left unchanged; this also covers the -1 the constructor stores before
        // Jelly Bean.
        if (maxLines <= 0 || maxLines == Integer.MAX_VALUE) return; // Will not fit anyway.

        // 可用宽度
        int targetWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();

        if (targetWidth <= 0) {
            return;
        }

        CharSequence text = textView.getText();
        TransformationMethod method = textView.getTransformationMethod();

        // Measures the text as it is displayed, for example after a single-line or password
        // transformation.
        if (method != null) {
            text = method.getTransformation(text, textView);
        }

        Context context = textView.getContext();
        Resources r = context == null ? Resources.getSystem() : context.getResources();
        DisplayMetrics displayMetrics = r.getDisplayMetrics();

        // Copies the view's paint so font and style match, while the trial sizes stay off the view
        // until the final setTextSize.
        textPaint.set(textView.getPaint());
        textPaint.setTextSize(maxTextSize);

        // One line: compare the plain measured width, e.g. a 300px target with text measuring
        // 420px at the maximum size starts a search between 0 and the maximum.
        if ((maxLines == 1 && textPaint.measureText(text, 0, text.length()) > targetWidth)) {
            maxTextSize = findFittingSize(text, textPaint, targetWidth, maxLines, 0, maxTextSize, precision, displayMetrics);
        } else {
            // COMPLEX_UNIT_PX returns the value unchanged, so this just sets the paint to the
            // maximum size in pixels.
            textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, maxTextSize, displayMetrics));

            // Several lines: lay the text out at the maximum size and search only when it wraps to
            // more lines than allowed; text that already fits keeps the maximum size.
            if (new StaticLayout(text, textPaint, targetWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true).getLineCount() > maxLines) {
                maxTextSize = findFittingSize(text, textPaint, targetWidth, maxLines, 0, maxTextSize, precision, displayMetrics);
            }
        }

        // The search may end below the minimum; the clamp keeps the minimum even if the text then
        // overflows.
        if (maxTextSize < minTextSize) {
            maxTextSize = minTextSize;
        }

        // Requires the textSize be set in pixels to avoid textSize being derived from a specific density.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize);
    }

    // 寻找合适的长度
    private static float findFittingSize(CharSequence text, TextPaint textPaint, float targetWidth, int maxLines, float lowerLimit, float upperLimit, float threshold, DisplayMetrics displayMetrics) {
        // Binary search between lowerLimit and upperLimit: a size with room to spare raises the
        // lower bound, one that overflows lowers the upper bound, until the range is narrower than
        // threshold and lowerLimit, the largest size known to fit, is returned. With limits 0 and
        // 40 and threshold 0.5 it tries 20, then 30 or 10, and stops after about seven halvings,
        // once 40/2^n drops below 0.5.
        float fitSize;

        while (true) {
            fitSize = (lowerLimit + upperLimit) / 2;

            textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, fitSize, displayMetrics));
            StaticLayout layout = null;
            // For one line no layout is built; the count is taken as 1 and the width is measured
            // directly below.
            int lineCount = 1;

            if (maxLines != 1) {
                layout = new StaticLayout(text, textPaint, (int) targetWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
                lineCount = layout.getLineCount();
            }

            if (lineCount <= maxLines) {
                // Fewer lines than the limit means there is spare room, so a bigger size is tried
                // next.
                if (lineCount < maxLines) {
                    lowerLimit = fitSize;
                } else {
                    float maxWidth = 0;

                    if (maxLines == 1) {
                        maxWidth = textPaint.measureText(text, 0, text.length());
                    } else {
                        for (int i = 0; i < lineCount; i++) {
                            if (layout.getLineWidth(i) > maxWidth) {
                                maxWidth = layout.getLineWidth(i);
                            }
                        }
                    }

                    // With the line count exactly at the limit, the widest line decides the
                    // direction; an exact width match returns at once.
                    if ((upperLimit - lowerLimit) < threshold) {
                        break;
                    }

                    if (maxWidth > targetWidth) {
                        upperLimit = fitSize;
                    } else {
                        if (maxWidth < targetWidth) {
                            lowerLimit = fitSize;
                        } else {
                            return fitSize;
                        }
                    }
                }
            } else {
                if ((upperLimit - lowerLimit) < threshold) {
                    break;
                }
                // Too many lines, so this size is too big.
                upperLimit = fitSize;
            }
        }

        return lowerLimit;
    }

    private AutofitTextHelper(TextView textView) {
        float density = textView.getContext().getResources().getDisplayMetrics().scaledDensity;

        this.textView = textView;
        this.textPaint = new TextPaint();

        setOriginalTextSize(textView.getTextSize());

        TransformationMethod method = textView.getTransformationMethod();
        // A single-line transformation fixes the limit at 1; otherwise the view's own max lines
        // are used, which only API 16 and later can report, so older versions store -1 and
        // performAutofit then does nothing.
        int maxLines = method != null && method instanceof SingleLineTransformationMethod ? 1 : (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? textView.getMaxLines() : -1);

        this.maxLines = maxLines;
        // Eight times the scaled density, i.e. 8sp in pixels: 16px when scaledDensity is 2.
        this.minTextSize = density * 8;
        // The view's starting size is the ceiling, so fitting only ever shrinks from it.
        this.maxTextSize = originalTextSize;
        this.precision = 0.5f;
    }

    public AutofitTextHelper addListener(OnFitListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }

        listeners.add(listener);

        return this;
    }

    public AutofitTextHelper setPrecision(float precision) {
        if (this.precision != precision) {
            this.precision = precision;

            refit();
        }

        return this;
    }

    public AutofitTextHelper setMinTextSize(int unit, float size) {
        Context context = textView.getContext();
        Resources r = context == null ? Resources.getSystem() : context.getResources();
        applyMinTextSize(TypedValue.applyDimension(unit, size, r.getDisplayMetrics()));

        return this;
    }

    private void applyMinTextSize(float minTextSize) {
        if (minTextSize != this.minTextSize) {
            this.minTextSize = minTextSize;
            refit();
        }
    }

    public AutofitTextHelper setMaxLines(int maxLines) {
        if (this.maxLines != maxLines) {
            this.maxLines = maxLines;

            refit();
        }

        return this;
    }

    public AutofitTextHelper setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;

            if (enabled) {
                textView.addTextChangedListener(textWatcher);
                textView.addOnLayoutChangeListener(layoutListener);

                refit();
            } else {
                textView.removeTextChangedListener(textWatcher);
                textView.removeOnLayoutChangeListener(layoutListener);

                // Disabling restores the size captured at construction, undoing any shrink.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
            }
        }

        return this;
    }

    final void setOriginalTextSize(float originalTextSize) {
        if (this.originalTextSize != originalTextSize) {
            this.originalTextSize = originalTextSize;
        }
    }

    final void refit() {
        // Compared after the fit so listeners are notified only of real size changes.
        float oldSize = textView.getTextSize();

        isResizing = true;
        performAutofit(textView, textPaint, minTextSize, maxTextSize, maxLines, precision);
        isResizing = false;

        if (textView.getTextSize() != oldSize)
            notifyListeners();
    }

    private void notifyListeners() {
        if (listeners == null) {
            return;
        }

        for (OnFitListener l : listeners) {
        }
    }

    public interface OnFitListener {
    }

    final class TextChangeListener implements TextWatcher {
        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence text, int start, int before, int after) {
            // Every text edit refits, using the width from the last layout.
            refit();
        }
    }

    final class LayoutChangeListener implements View.OnLayoutChangeListener {
        @Override
        public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Width changes arrive here, including the first layout that gives the view a non-zero
            // width.
            refit();
        }
    }
}
