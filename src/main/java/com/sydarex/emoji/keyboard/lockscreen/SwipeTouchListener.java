package com.sydarex.emoji.keyboard.lockscreen;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Lets a view be swiped sideways: it follows the finger, and when let go more than a third of its
 * width away the callback gets the distance (positive to the right); a shorter drag springs back.
 * A tap stays a click on the view.
 */
public class SwipeTouchListener implements View.OnTouchListener {

	public interface SwipeDeltaCallback {
		void onSwipe(float deltaX);
	}

	private final View view;
	private final SwipeDeltaCallback callback;
	private final int touchSlop;
	private float downX;
	private boolean swiping;

	public SwipeTouchListener(View view, SwipeDeltaCallback callback) {
		this.view = view;
		this.callback = callback;
		this.touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		float deltaX = event.getRawX() - downX;
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getRawX();
				swiping = false;
				return true;
			case MotionEvent.ACTION_MOVE:
				if (Math.abs(deltaX) > touchSlop) {
					swiping = true;
				}
				if (swiping) {
					view.setTranslationX(deltaX);
				}
				return true;
			case MotionEvent.ACTION_UP:
				if (!swiping) {
					view.performClick();
				} else if (Math.abs(deltaX) > view.getWidth() / 3f) {
					view.setTranslationX(0);
					callback.onSwipe(deltaX);
				} else {
					view.animate().translationX(0).start();
				}
				swiping = false;
				return true;
			case MotionEvent.ACTION_CANCEL:
				view.animate().translationX(0).start();
				swiping = false;
				return true;
			default:
				return false;
		}
	}
}
