package com.sydarex.emoji.keyboard.lockscreen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

import emoji.keyboard.emoticonkeyboard.cool.ShimmerEffect;

/**
 * Sweeps the shimmer of a ShimmerTextView from left to right, over and over, one pass per
 * duration. The animator is null until a sweep starts and after it ends.
 */
public class ShimmerAnimator {
	long duration = 1000L;
	ObjectAnimator animator;

	/** Starts the sweep on the view. */
	static class StartRunnable implements Runnable {
		final ShimmerAnimator shimmer;
		final ShimmerTextView view;

		StartRunnable(ShimmerAnimator shimmer, ShimmerTextView view) {
			this.shimmer = shimmer;
			this.view = view;
		}

		@Override
		public void run() {
			view.setShimmering(true);
			final ObjectAnimator animator = ObjectAnimator.ofFloat(view, "gradientX", 0, view.getWidth());
			animator.setRepeatCount(ValueAnimator.INFINITE);
			animator.setDuration(shimmer.duration);
			animator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					view.setShimmering(false);
					view.postInvalidate();
					shimmer.animator = null;
				}
			});
			shimmer.animator = animator;
			animator.start();
		}
	}

	/** Runs the start once the view is set up. */
	static class SetupCallback implements ShimmerEffect.AnimationSetupCallback {
		final ShimmerAnimator shimmer;
		final Runnable start;

		SetupCallback(ShimmerAnimator shimmer, Runnable start) {
			this.shimmer = shimmer;
			this.start = start;
		}

		@Override
		public void onSetupAnimation(View target) {
			start.run();
		}
	}
}
