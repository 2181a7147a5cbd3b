package com.brinefen.keyboard.kbd;

import com.miriria.widget.SingleChoice;

/**
 * A click on a plain entry picks it like a choice.
 */
class EmojiClickListener implements SingleChoice.OnNormalClickListener {
	final EmojiManager activity;

	EmojiClickListener(EmojiManager activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(int index, Object object) {
		activity.emojiChoice.setChoice(index);
	}
}
