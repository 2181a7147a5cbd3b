package com.brinefen.keyboard.kbd;

import android.app.Activity;

/**
 * One emoji style in EmojiManager: the id stored in "kbd_emoji_style", its name and its icon.
 */
class EmojiOption {
	final Activity activity;
	int id;
	String label;
	int icon;

	EmojiOption(Activity activity) {
		this.activity = activity;
	}
}
