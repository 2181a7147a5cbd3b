package com.brinefen.keyboard.kbd;

import com.miriria.widget.SingleChoice;

/**
 * A click on a plain entry of the built-in list picks it like a choice.
 */
class ThemeClickListener implements SingleChoice.OnNormalClickListener {
	final ThemeManager activity;

	ThemeClickListener(ThemeManager activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(int index, Object object) {
		activity.themeChoice.setChoice(index);
	}
}
