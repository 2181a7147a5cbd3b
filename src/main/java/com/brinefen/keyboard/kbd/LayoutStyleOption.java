package com.brinefen.keyboard.kbd;

import android.app.Activity;

/**
 * One layout style in KeyboardLayoutSettings: the id stored in "keyboard_layout_style_id", its
 * icon and its label's string resource.
 */
class LayoutStyleOption {
	final Activity activity;
	final int id;
	final int icon;
	final int label;

	LayoutStyleOption(Activity activity, int id, int icon, int label) {
		this.activity = activity;
		this.id = id;
		this.icon = icon;
		this.label = label;
	}
}
