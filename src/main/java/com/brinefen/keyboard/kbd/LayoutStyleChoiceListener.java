/*
 * Writes the chosen layout style to the default shared preferences on every choice change,
 * including the initial load.
 */
package com.brinefen.keyboard.kbd;

import android.preference.PreferenceManager;

import com.miriria.widget.SingleChoice;

/**
 * Stores the chosen style's id in "keyboard_layout_style_id".
 */
class LayoutStyleChoiceListener implements SingleChoice.OnChoiceChangedListener {
	final KeyboardLayoutSettings activity;

	LayoutStyleChoiceListener(KeyboardLayoutSettings activity) {
		this.activity = activity;
	}

	@Override
	public void onChoiceChange(int index, Object object, boolean initLoad) {
		LayoutStyleOption option = (LayoutStyleOption) object;
		// The id is stored as an int, unlike the string ids that the theme and emoji listeners
		// store, so anything that reads it must use getInt.
		PreferenceManager.getDefaultSharedPreferences(activity).edit()
				.putInt("keyboard_layout_style_id", option.id).apply();
	}
}
