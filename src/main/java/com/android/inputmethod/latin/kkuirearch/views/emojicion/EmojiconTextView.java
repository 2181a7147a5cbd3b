/*
 * TextView that turns emoji in its text into image spans whenever text is set, limited to the
 * window given by start and maxLength. Spans are built on a SpannableStringBuilder copy before the
 * text is handed to TextView. setText, onMeasure and setGravity catch index exceptions from the
 * platform and retry with the first StyleSpan removed. The style starts as "2", so no spans are
 * made until setmEmojiStyle is given another value and text is set again.
 */
package com.android.inputmethod.latin.kkuirearch.views.emojicion;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import emoji.keyboard.emoticonkeyboard.R;

/**
 * A {@link TextView} which replace Unicode characters' (with Emojicons support)
 */
public class EmojiconTextView extends TextView {
    
	private int mEmojiconSize;
    private String mEmojiStyle;

    /**
     * Window passed to applyEmojisInRange; a maxLength of -1 means up to the end of the text.
     */
    private int start = 0;
    private int maxLength = -1;
	
    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public EmojiconTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs) {
        // Without attributes only the size and the style are set; start and maxLength keep their
        // field values.
        mEmojiStyle = "2";
        if (attrs == null) {
            mEmojiconSize = (int) getTextSize();
        } else {
            TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.Emojicon);

            // Attribute indexes: 0 is the emoji size, defaulting to the text size; 2 is start,
            // defaulting to 0; 1 is maxLength, defaulting to -1.
            mEmojiconSize = (int) array.getDimension(0, getTextSize());
            start = array.getInteger(2, 0);
            maxLength = array.getInteger(1, -1);
            mEmojiStyle = "2";
            array.recycle();
        }
        // Re-setting the current text sends it through the setText override now that the size,
        // window and style are set.
        setText(getText());
    }

    @Override
    public void setText(CharSequence text, BufferType bufferType) {
        // mEmojiStyle is null while the super constructor runs, so any text set then passes
        // through unchanged.
        if (!TextUtils.isEmpty(text) && mEmojiStyle != null) {
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            EmojiSpanner.applyEmojisInRange(getContext(), builder, mEmojiconSize, start, maxLength, mEmojiStyle);
            text = builder;
        }


        // If the platform throws while handling the spans, spanned text with more than one
        // StyleSpan is retried without its first StyleSpan. Any other text is not set and the
        // exception is dropped.
        try {
            super.setText(text, bufferType);
        } catch (IndexOutOfBoundsException e) {
            if(text instanceof Spanned) {
                Spanned spannedString = (Spanned) text;
                SpannableStringBuilder spannableString = new SpannableStringBuilder(spannedString);
                StyleSpan[] spans = spannedString.getSpans(0, spannedString.length(), StyleSpan.class);
                if (spans.length > 1) {
                    spannableString.removeSpan(spans[0]);
                }
                super.setText(spannableString, bufferType);
                return;
            }
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only a SpannedString is retried, with the first StyleSpan from getSpans removed if it
        // holds more than one. A second failure in the retried measure propagates. For any other
        // text type the exception is swallowed.
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } catch (ArrayIndexOutOfBoundsException e) {
            CharSequence text = getText();
            if(text instanceof SpannedString) {
                SpannedString spannedString = (SpannedString) text;
                SpannableStringBuilder spannableString = new SpannableStringBuilder(spannedString);
                StyleSpan[] spans = spannedString.getSpans(0, spannedString.length(), StyleSpan.class);
                if (spans.length > 1) {
                    spannableString.removeSpan(spans[0]);
                }
                super.setText(spannableString);
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    @Override
    public void setGravity(int gravity) {
        // Same retry as in onMeasure, applied around setGravity.
        try {
            super.setGravity(gravity);
        } catch (ArrayIndexOutOfBoundsException e) {
            CharSequence text = getText();
            if(text instanceof SpannedString) {
                SpannedString spannedString = (SpannedString) text;
                SpannableStringBuilder spannableString = new SpannableStringBuilder(spannedString);
                StyleSpan[] spans = spannedString.getSpans(0, spannedString.length(), StyleSpan.class);
                if (spans.length > 1) {
                    spannableString.removeSpan(spans[0]);
                }
                super.setText(spannableString);
                super.setGravity(gravity);
            }
        }
    }

    public void setEmojiconSize(int pixels) {
        mEmojiconSize = pixels;
        // The one-argument setText dispatches to the two-argument override, so the text is
        // re-spanned at the new size.
        super.setText(getText());
    }

    public void setmEmojiStyle(String emojiStyle) {
        // Only stores the style; it takes effect the next time text is set.
        mEmojiStyle = emojiStyle;
    }
}
