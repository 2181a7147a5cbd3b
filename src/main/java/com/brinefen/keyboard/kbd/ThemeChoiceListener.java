package com.brinefen.keyboard.kbd;

import android.content.SharedPreferences;

import com.miriria.widget.SingleChoice;

/**
 * Stores the chosen built-in theme's id in "keyboard_theme_id" and drops any theme package. A
 * custom entry brings up the list of XML-defined themes; the others show their icon as the
 * preview.
 */
class ThemeChoiceListener implements SingleChoice.OnChoiceChangedListener {
	final ThemeManager activity;
	final SharedPreferences prefs;

	ThemeChoiceListener(ThemeManager activity, SharedPreferences prefs) {
		this.activity = activity;
		this.prefs = prefs;
	}

	@Override
	public void onChoiceChange(int index, Object object, boolean initLoad) {
		ThemeOption option = (ThemeOption) object;
		prefs.edit().putString("keyboard_theme_id", String.valueOf(option.id))
				.remove("keyboard_theme_pkg").apply();
		if (option.custom) {
			activity.showCustomList();
		} else {
			if (activity.preview != null) {
				activity.preview.setImageResource(option.icon);
			}
			activity.showPreview();
		}
	}
}
