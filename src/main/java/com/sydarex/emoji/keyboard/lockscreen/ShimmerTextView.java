package com.sydarex.emoji.keyboard.lockscreen;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The lock screen's shimmering "slide to unlock" text: the shimmer text view of the charging
 * page, told when it is sized and ready to shimmer.
 */
public class ShimmerTextView extends emoji.keyboard.emoticonkeyboard.cool.ShimmerTextView {

	public ShimmerTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** True once the view has been sized and its shimmer set up. */
	public boolean isSetUp() {
		return isShimmering();
	}
}
