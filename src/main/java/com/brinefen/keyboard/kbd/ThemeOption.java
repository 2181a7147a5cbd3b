package com.brinefen.keyboard.kbd;

import android.app.Activity;

/**
 * One keyboard theme in ThemeManager: the id stored in "keyboard_theme_id", its name, its icon
 * (-1 or 0 for none), whether choosing it shows the list of XML-defined themes instead of the
 * preview, and for an XML-defined theme the package that provides it.
 */
class ThemeOption {
	final Activity activity;
	int id;
	String label;
	int icon;
	boolean custom;
	String packageName;

	ThemeOption(Activity activity) {
		this.activity = activity;
	}
}
