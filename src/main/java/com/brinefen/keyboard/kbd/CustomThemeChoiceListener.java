/*
 * Saves the chosen XML-defined theme to the given preferences on every choice change, including
 * the call made on the initial load.
 */
package com.brinefen.keyboard.kbd;

import android.content.SharedPreferences;

import com.miriria.widget.SingleChoice;

/**
 * Stores the chosen XML-defined theme's id in "keyboard_theme_id" and its package in
 * "keyboard_theme_pkg".
 */
class CustomThemeChoiceListener implements SingleChoice.OnChoiceChangedListener {
	final ThemeManager activity;
	final SharedPreferences prefs;

	CustomThemeChoiceListener(ThemeManager activity, SharedPreferences prefs) {
		this.activity = activity;
		this.prefs = prefs;
	}

	@Override
	public void onChoiceChange(int index, Object object, boolean initLoad) {
		ThemeOption option = (ThemeOption) object;
		// The id is stored as a string, and both keys go into one editor and one apply, so they
		// change together.
		prefs.edit().putString("keyboard_theme_id", String.valueOf(option.id))
				.putString("keyboard_theme_pkg", option.packageName).apply();
	}
}
