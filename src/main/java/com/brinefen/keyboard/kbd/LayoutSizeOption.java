package com.brinefen.keyboard.kbd;

import android.app.Activity;

/**
 * One keyboard size in KeyboardLayoutResize: the scale stored in "keyboard_layout_size" and its
 * name.
 */
class LayoutSizeOption {
	final Activity activity;
	final float size;
	final String label;

	LayoutSizeOption(Activity activity, float size, String label) {
		this.activity = activity;
		this.size = size;
		this.label = label;
	}
}
