package com.sydarex.emoji.keyboard.lockscreen;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base of the lock screen: its content sits in a SwipeBackLayout, so that swiping it away from a
 * tracked edge closes the screen.
 */
public class BaseLockActivity extends Activity {
	protected SwipeBackLayout swipeBackLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		swipeBackLayout = new SwipeBackLayout(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		swipeBackLayout.attachToActivity(this);
	}
}
