package com.brinefen.keyboard.kbd;

import android.content.DialogInterface;

/**
 * OK in ThemeManager's path dialog: as in KeyboardBackgroundSettings, the image file at the
 * typed path becomes the keyboard background.
 */
class ThemeDialogOkListener implements DialogInterface.OnClickListener {
	final ThemeManager activity;

	ThemeDialogOkListener(ThemeManager activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		DialogOkListener.saveImageAt(DialogOkListener.typedPath(dialog));
	}
}
