package com.brinefen.keyboard.kbd;

import android.content.Intent;
import android.view.View;

/**
 * Picks an image from the gallery; it comes back as request 1 and is cropped for the keyboard
 * background.
 */
class GalleryClickListener implements View.OnClickListener {
	final KeyboardBackgroundSettings activity;

	GalleryClickListener(KeyboardBackgroundSettings activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		activity.startActivityForResult(intent, 1);
	}
}
