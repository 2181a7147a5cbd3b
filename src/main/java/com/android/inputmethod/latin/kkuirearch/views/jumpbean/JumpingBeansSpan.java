package com.android.inputmethod.latin.kkuirearch.views.jumpbean;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.text.TextPaint;
import android.text.style.SuperscriptSpan;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * Makes the characters it covers jump: the baseline rises by half the text ascent and falls back
 * within the first animatedRange part of each loop, then rests. position times waveCharOffset
 * delays the start, so neighbouring spans jump one after the other.
 */
public final class JumpingBeansSpan extends SuperscriptSpan implements ValueAnimator.AnimatorUpdateListener {

    private final WeakReference<TextView> textView;
    private final int delay;
    private final int loopDuration;
    private final float animatedRange;
    private int shift;
    private ValueAnimator jumpAnimator;

    public JumpingBeansSpan(TextView textView, int loopDuration, int position, int waveCharOffset,
                            float animatedRange) {
        this.textView = new WeakReference<>(textView);
        this.delay = waveCharOffset * position;
        this.loopDuration = loopDuration;
        this.animatedRange = animatedRange;
    }

    @Override
    public void updateMeasureState(TextPaint tp) {
        initIfNecessary(tp.ascent());
        tp.baselineShift = shift;
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        initIfNecessary(tp.ascent());
        tp.baselineShift = shift;
    }

    private void initIfNecessary(float ascent) {
        if (jumpAnimator != null) {
            return;
        }
        shift = 0;
        // ascent is negative, so the shift raises the character.
        int maxShift = (int) ascent / 2;
        jumpAnimator = ValueAnimator.ofInt(0, maxShift);
        jumpAnimator.setDuration(loopDuration);
        jumpAnimator.setStartDelay(delay);
        jumpAnimator.setInterpolator(new JumpInterpolator(animatedRange));
        jumpAnimator.setRepeatCount(ValueAnimator.INFINITE);
        jumpAnimator.setRepeatMode(ValueAnimator.RESTART);
        jumpAnimator.addUpdateListener(this);
        jumpAnimator.start();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        TextView view = textView.get();
        if (view == null) {
            // The view is gone; nothing is left to animate.
            stop();
            return;
        }
        shift = (Integer) animation.getAnimatedValue();
        if (view.isAttachedToWindow()) {
            view.invalidate();
        }
    }

    /** Ends the jumping and puts the characters back on the baseline. */
    public void stop() {
        if (jumpAnimator != null) {
            jumpAnimator.cancel();
            jumpAnimator.removeAllUpdateListeners();
        }
        shift = 0;
        TextView view = textView.get();
        if (view != null) {
            view.invalidate();
        }
    }

    /** A sine hop over the first part of the loop, rest for the remainder. */
    private static final class JumpInterpolator implements TimeInterpolator {
        private final float animRange;

        JumpInterpolator(float animatedRange) {
            animRange = Math.abs(animatedRange);
        }

        @Override
        public float getInterpolation(float input) {
            if (input > animRange) {
                return 0f;
            }
            return (float) Math.sin((input / animRange) * Math.PI);
        }
    }
}
