/*
 * Makes a view pulse indefinitely by scaling it up to 1.1 and back twice per 1200 ms cycle,
 * starting after a 500 ms delay. The returned set restarts itself from its end listener, so the
 * caller holds the only handle to it.
 */
package com.android.inputmethod.latin.kkuirearch.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

public final class ViewPulseAnimator {
    public static AnimatorSet startPulse(final View view) {
        final AnimatorSet animatorSet = new AnimatorSet();
        // Both axes share the same keyframes, so the view grows uniformly about its pivot.
        animatorSet.playTogether(new Animator[]{ObjectAnimator.ofFloat(view, "scaleY", new float[]{1.0F, 1.1F, 1.0F, 1.1F, 1.0F}), ObjectAnimator.ofFloat(view, "scaleX", new float[]{1.0F, 1.1F, 1.0F, 1.1F, 1.0F})});
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Restarting from onAnimationEnd is what makes the pulse repeat; the start delay
                // applies again on each restart.
                animatorSet.start();
            }
        });
        animatorSet.setDuration(1200L);
        animatorSet.setStartDelay(500L);
        animatorSet.start();
        return animatorSet;
    }
}
