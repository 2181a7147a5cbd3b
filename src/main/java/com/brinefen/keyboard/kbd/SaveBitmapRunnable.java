/*
 * Wraps a cropped picture and its target path so that KeyboardBackgroundSettings.saveBitmap can be
 * handed off and run later as a Runnable.
 */
package com.brinefen.keyboard.kbd;

import android.graphics.Bitmap;

/**
 * Saves a cropped picture to the given path.
 */
class SaveBitmapRunnable implements Runnable {
	final KeyboardBackgroundSettings activity;
	final Bitmap picture;
	final String path;

	SaveBitmapRunnable(KeyboardBackgroundSettings activity, Bitmap picture, String path) {
		this.activity = activity;
		this.picture = picture;
		this.path = path;
	}

	@Override
	public void run() {
		KeyboardBackgroundSettings.saveBitmap(picture, path);
	}
}
