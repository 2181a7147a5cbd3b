/*
 * Writes the chosen size's scale to the default shared preferences on every choice change, whether
 * or not it is the initial load.
 */
package com.brinefen.keyboard.kbd;

import android.preference.PreferenceManager;

import com.miriria.widget.SingleChoice;

/**
 * Stores the chosen scale in "keyboard_layout_size".
 */
class LayoutSizeChoiceListener implements SingleChoice.OnChoiceChangedListener {
	final KeyboardLayoutResize activity;

	LayoutSizeChoiceListener(KeyboardLayoutResize activity) {
		this.activity = activity;
	}

	@Override
	public void onChoiceChange(int index, Object object, boolean initLoad) {
		LayoutSizeOption option = (LayoutSizeOption) object;
		// apply writes to disk in the background, but the new value can be read from the
		// preferences at once.
		PreferenceManager.getDefaultSharedPreferences(activity).edit()
				.putFloat("keyboard_layout_size", option.size).apply();
	}
}
