/*
 * Draws an emoji drawable at a fixed height inside text, scaling its width to keep the drawable's
 * aspect ratio.
 */
package com.android.inputmethod.latin.kkuirearch.views.emojicion;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

/**
 * Drawable span
 */
class EmojiDrawableSpan extends DynamicDrawableSpan {
	private Drawable drawable;
	private final Context context;
	private final int emojiSize;

	public EmojiDrawableSpan(Context context, Drawable drawable, int emojiSize) {
		this.context = context;
        this.drawable = drawable;
        this.emojiSize = emojiSize;
    }

	@Override
    public Drawable getDrawable() {
        float scale;
        // Drawables with no intrinsic size are drawn square. Otherwise a 64x32 drawable at
        // emojiSize 20 gets width 40 and bounds (0, 0, 40, 20), written onto the passed drawable
        // on each call.
        if (drawable.getIntrinsicHeight() <= 0 || drawable.getIntrinsicWidth() <= 0) {
            scale = emojiSize;
        } else {
            scale = (float) drawable.getIntrinsicWidth() / (float) drawable.getIntrinsicHeight() * (float) emojiSize;
        }
        drawable.setBounds(0, 0, (int) scale, emojiSize);
        return drawable;
    }
}
