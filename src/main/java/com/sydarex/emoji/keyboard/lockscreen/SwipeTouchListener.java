package com.sydarex.emoji.keyboard.lockscreen;

import android.view.View;

/**
 * Lets a view be swiped sideways: the charging page's swipe listener, whose swipe callback gets
 * the distance (positive to the right) and whose tap stays a click on the view.
 */
public class SwipeTouchListener extends emoji.keyboard.emoticonkeyboard.cool.SwipeTouchListener {

	public interface SwipeDeltaCallback {
		void onSwipe(float deltaX);
	}

	public SwipeTouchListener(final View view, final SwipeDeltaCallback callback) {
		super(view, new SwipeCallback() {
			@Override
			public void onSwiped(float xPos) {
				callback.onSwipe(xPos);
			}

			@Override
			public void onTapped() {
				view.performClick();
			}
		});
	}
}
