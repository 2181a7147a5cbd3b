/*
 * EditText that reruns EmojiSpanner over its whole text on every change, using a size read from
 * the Emojicon attribute. The style starts as "2", so nothing is spanned until setmEmojiStyle sets
 * another value and the text next changes.
 */
package com.android.inputmethod.latin.kkuirearch.views.emojicion;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.EditText;

import emoji.keyboard.emoticonkeyboard.R;

/**
 * A {@link android.widget.EditText} which replace Unicode characters' (with Emojicons support)
 */
public class EmojiconEditText extends EditText {

    private int mEmojiconSize;
    private String mEmojiStyle;

    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public EmojiconEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        // The super constructor can report text changes before initAttributes runs, while
        // mEmojiStyle is still null; this check skips those calls.
        if (mEmojiStyle != null) {
            updateEmojicons();
        }
    }

    private void initAttributes(AttributeSet attrs) {
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.Emojicon);

        mEmojiconSize = (int) array.getDimension(0, getTextSize());
        mEmojiStyle = "2";
        array.recycle();

        setText(getText());
    }

    public void setEmojiconSize(int pixels) {
        mEmojiconSize = pixels;
        updateEmojicons();
    }

    private void updateEmojicons() {
        EmojiSpanner.applyEmojis(getContext(), getText(), mEmojiconSize, mEmojiStyle);
    }

    /**
     * Only stores the style; spans change on the next text change or setEmojiconSize call.
     */
    public void setmEmojiStyle(String emojiStyle) {
        mEmojiStyle = emojiStyle;
    }
}
