package com.brinefen.keyboard.kbd;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

/**
 * Takes a picture with the camera; it comes back as request 3 and is cropped for the strip
 * background.
 */
class CameraClickListener implements View.OnClickListener {
	final KeyboardBackgroundSettings activity;

	CameraClickListener(KeyboardBackgroundSettings activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 3);
	}
}
