/*
 * Runs an endless ObjectAnimator on a Shimmerable view's gradientX, from 0 to the view's width, so
 * the shimmer band crosses the text once per cycle. If the view is not yet sized, the run is
 * parked in the view's setup callback and fires on its first onSizeChanged. cancel ends the sweep;
 * the end listener then clears the shimmer flag and drops the animator, so start can run again.
 */
package emoji.keyboard.emoticonkeyboard.cool;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

/**
 * Sweeps the shimmer of a Shimmerable view from left to right, over and over.
 */
public class ShimmerAnimator {
    private long duration;
    private ObjectAnimator animator;

    public void setup() {
        // Call before start: until then the duration stays 0 ms.
        duration = 2000L;
    }

    /** Starts at once when the view is sized, otherwise once it is. */
    public <V extends View & Shimmerable> void start(final V view) {
        // A sweep that is already running is left alone, so repeated start calls do not stack
        // animators.
        if (animator != null && animator.isRunning()) {
            return;
        }
        final Runnable animate = new Runnable() {
            @Override
            public void run() {
                view.setShimmering(true);
                // The property is found by name, so the view needs setGradientX(float); the width
                // is read here, after sizing.
                animator = ObjectAnimator.ofFloat(view, "gradientX", 0, view.getWidth());
                animator.setRepeatCount(ValueAnimator.INFINITE);
                animator.setDuration(duration);
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // cancel triggers onAnimationEnd, which turns the shimmer off and repaints
                        // the plain text.
                        view.setShimmering(false);
                        view.postInvalidate();
                        animator = null;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                animator.start();
            }
        };
        // isShimmering reports whether the view has been sized; until then the width is unknown,
        // so the run waits.
        if (!view.isShimmering()) {
            view.setAnimationSetupCallback(new ShimmerEffect.AnimationSetupCallback() {
                @Override
                public void onSetupAnimation(View target) {
                    animate.run();
                }
            });
        } else {
            animate.run();
        }
    }

    public void cancel() {
        if (animator != null) {
            animator.cancel();
        }
    }
}
