package com.brinefen.keyboard.kbd;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.inputmethod.latin.settings.BackgroundImagePaths;

/**
 * OK in the path dialog: the image file at the typed path becomes the keyboard background.
 */
class DialogOkListener implements DialogInterface.OnClickListener {
	final KeyboardBackgroundSettings activity;

	DialogOkListener(KeyboardBackgroundSettings activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		saveImageAt(typedPath(dialog));
	}

	/** Nothing is saved when the file is missing or is no image. */
	static void saveImageAt(String path) {
		if (path == null || path.length() == 0) {
			return;
		}
		Bitmap picture = BitmapFactory.decodeFile(path);
		if (picture != null) {
			KeyboardBackgroundSettings.saveBitmap(picture, BackgroundImagePaths.keyboardImagePath);
		}
	}

	/** The text of the dialog's edit field. */
	static String typedPath(DialogInterface dialog) {
		EditText edit = findEditText(((Dialog) dialog).getWindow().getDecorView());
		return edit == null ? null : edit.getText().toString().trim();
	}

	private static EditText findEditText(View view) {
		if (view instanceof EditText) {
			return (EditText) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				EditText edit = findEditText(group.getChildAt(i));
				if (edit != null) {
					return edit;
				}
			}
		}
		return null;
	}
}
