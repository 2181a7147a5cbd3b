package com.android.inputmethod.latin.kkuirearch.views.jumpbean;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * Keeps the TextView only through a WeakReference, so the holder never keeps the view alive.
 */
public final class JumpingBeansHolder {

    public final JumpingBeansSpan[] spans;
    public final WeakReference<TextView> textView;

    /**
     * Constructs a holder; the byte parameter only distinguishes this overload.
     *
     * @param spans    the spans
     * @param textView the TextView
     */
    public JumpingBeansHolder(final JumpingBeansSpan[] spans,
                              final TextView textView, byte unused) {
        this(spans, textView);
    }

    /**
     * Constructs a holder.
     *
     * @param spans    the spans
     * @param textView the TextView
     */
    private JumpingBeansHolder(final JumpingBeansSpan[] spans,
                               final TextView textView) {
        this.spans = spans;
        this.textView = new WeakReference<TextView>(textView);
    }

    /**
     * A builder.
     */
    public static final class Builder {
        public float ratio = 0.65F;
        public int duration = 1300;
        private int stepDuration = -1;
        public CharSequence text;
        public int start;
        public int end;
        public boolean animating;
        public final TextView textView;

        /**
         * Constructs a builder.
         *
         * @param textView the TextView
         */
        public Builder(final TextView textView) {
            this.textView = textView;
        }

        /**
         * Creates the spans.
         *
         * @param spannableStringBuilder what to generate spans onto
         * @return the spans
         */
        public JumpingBeansSpan[] createSpans(
                final SpannableStringBuilder spannableStringBuilder) {
            // The -1 sentinel means stepDuration is derived once and reused by later calls.
            // Example: duration 1300 over 5 characters gives 1300 / 15 = 86 (integer division).
            if (this.stepDuration == -1) {
                // Requires end > start; when end equals start the division by zero throws
                // ArithmeticException.
                this.stepDuration = (duration / ((this.end - this.start) * 3));
            }
            final JumpingBeansSpan[] spans = new JumpingBeansSpan[end - start];
            for (int i = start; i < end; i++) {
                final JumpingBeansSpan span = new JumpingBeansSpan(textView,
                        this.duration, i - this.start, this.stepDuration,
                        this.ratio);
                // Each span covers exactly one character, and its position (i - start) sets its
                // offset in the wave.
                spannableStringBuilder.setSpan(span, i,
                        i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spans[i - start] = span;
            }
            return spans;
        }
    }
}
