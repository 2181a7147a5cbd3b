/*
 * Restarts the view's shared scale AnimatorSet each time it ends, counting runs in
 * animationRepeatCount, until that count reaches 3.
 */
package emoji.keyboard.searchbox.ui.trending;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class ScaleAnimationListener extends AnimatorListenerAdapter {

	final TrendingSearchView view;

	ScaleAnimationListener(TrendingSearchView view) {
		super();
		this.view = view;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		super.onAnimationEnd(animation);
		// replay the animation until it has run three times
		if (view.animationRepeatCount < 3) {
			view.scaleAnimatorSet.start();
			view.animationRepeatCount = (1 + view.animationRepeatCount);
		} else {
			// Listeners are removed before end() and cancel(), because end() reports
			// onAnimationEnd to listeners and would otherwise re-enter this method.
			view.scaleAnimatorSet
					.removeAllListeners();
			view.scaleAnimatorSet.end();
			view.scaleAnimatorSet.cancel();
		}
	}
}
