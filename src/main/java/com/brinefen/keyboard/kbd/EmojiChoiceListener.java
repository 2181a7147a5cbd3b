package com.brinefen.keyboard.kbd;

import android.content.SharedPreferences;

import com.miriria.widget.SingleChoice;

/**
 * Stores the chosen style's id in "kbd_emoji_style" (as a string, the way EmojiManager reads it)
 * and shows its icon as the preview.
 */
class EmojiChoiceListener implements SingleChoice.OnChoiceChangedListener {
	final EmojiManager activity;
	final SharedPreferences prefs;

	EmojiChoiceListener(EmojiManager activity, SharedPreferences prefs) {
		this.activity = activity;
		this.prefs = prefs;
	}

	@Override
	public void onChoiceChange(int index, Object object, boolean initLoad) {
		EmojiOption option = (EmojiOption) object;
		prefs.edit().putString("kbd_emoji_style", String.valueOf(option.id)).apply();
		if (activity.preview != null) {
			activity.preview.setImageResource(option.icon);
		}
	}
}
