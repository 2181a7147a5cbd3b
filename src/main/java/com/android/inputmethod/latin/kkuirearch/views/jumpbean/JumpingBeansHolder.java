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
    public final WeakReference<TextView> textViewRef;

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
        this.textViewRef = new WeakReference<TextView>(textView);
    }

    /**
     * A builder.
     */
    public static final class Builder {
        public float animatedRange = 0.65F;
        public int loopDuration = 1300;
        private int stepDuration = -1;
        public CharSequence text;
        public int startPos;
        public int endPos;
        public boolean wave;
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
        public JumpingBeansSpan[] buildWavingSpans(
                final SpannableStringBuilder spannableStringBuilder) {
            // The -1 sentinel means stepDuration is derived once and reused by later calls.
            // Example: loopDuration 1300 over 5 characters gives 1300 / 15 = 86 (integer division).
            if (this.stepDuration == -1) {
                // Requires endPos > startPos; when they are equal the division by zero throws
                // ArithmeticException.
                this.stepDuration = (loopDuration / ((this.endPos - this.startPos) * 3));
            }
            final JumpingBeansSpan[] spans = new JumpingBeansSpan[endPos - startPos];
            for (int i = startPos; i < endPos; i++) {
                final JumpingBeansSpan span = new JumpingBeansSpan(textView,
                        this.loopDuration, i - this.startPos, this.stepDuration,
                        this.animatedRange);
                // Each span covers exactly one character, and its position (i - startPos) sets its
                // offset in the wave.
                spannableStringBuilder.setSpan(span, i,
                        i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spans[i - startPos] = span;
            }
            return spans;
        }
    }
}
