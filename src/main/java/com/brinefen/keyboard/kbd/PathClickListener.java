package com.brinefen.keyboard.kbd;

import android.view.View;

/**
 * Asks for the path of an image file.
 */
class PathClickListener implements View.OnClickListener {
	final KeyboardBackgroundSettings activity;

	PathClickListener(KeyboardBackgroundSettings activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.showPathDialog();
	}
}
