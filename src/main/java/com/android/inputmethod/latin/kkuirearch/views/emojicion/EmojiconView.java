/*
 * TextView that shows one emoji image, looked up by emojiId, over the first character of its text.
 * Each setText copies nonempty text into a SpannableStringBuilder and spans its first code point
 * when the style is set and not "2" and an id is present. setmEmojiId and setEmojiconSize re-set
 * the current text so changes show at once, while setmEmojiStyle only stores its value. setText,
 * onMeasure and setGravity retry after index exceptions with a StyleSpan removed.
 */
package com.android.inputmethod.latin.kkuirearch.views.emojicion;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.android.inputmethod.latin.kkuirearch.utils.EmojiManager;

import emoji.keyboard.emoticonkeyboard.R;

public class EmojiconView extends TextView {

    private int emojiconSize;
    /**
     * Field initializers run after the super constructor, so during it emojiStyle and emojiId are
     * null; the null check and TextUtils.isEmpty in setText cover that.
     */
    private String emojiStyle = "2";
    private String emojiId = "";


    public EmojiconView(Context context) {
        super(context);
        initAttributes(null);
    }

    public EmojiconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public EmojiconView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs) {
        if (attrs == null) {
            // With no attributes, the emoji size follows the current text size in pixels.
            emojiconSize = (int) getTextSize();
        } else {
            TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.Emojicon);

            emojiconSize = (int) array.getDimension(0, getTextSize());
            emojiStyle = "2";
            array.recycle();
        }
        setText(getText());
    }

    @Override
    public void setText(CharSequence text, BufferType bufferType) {
        if (!TextUtils.isEmpty(text)) {
            SpannableStringBuilder builder = new SpannableStringBuilder(text);

            if (emojiStyle != null && !emojiStyle.equals("2") && ! TextUtils.isEmpty(emojiId)) {
                Drawable drawable = null;
                // Lookup failures are swallowed and leave drawable null, so the text is shown
                // without a span.
                try {
                    drawable = EmojiManager.getInstance(getContext()).getEmojiDrawable(emojiId);
                } catch (Exception e) {

                }
                if (drawable != null) {
                    // The span covers only the first code point: one char, or two for a surrogate
                    // pair.
                    int end = Character.charCount(Character.codePointAt(builder, 0));
                    builder.setSpan(new EmojiDrawableSpan(getContext(), drawable, emojiconSize), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }


            text = builder;
        }


        try {
            super.setText(text, bufferType);
        } catch (IndexOutOfBoundsException e) {
            // Only a SpannedString is retried. The SpannableStringBuilder made above for nonempty
            // text is not one, so for that text the exception is dropped and the text is not set.
            if(text instanceof SpannedString) {
                SpannedString spannedString = (SpannedString) text;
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
        // On failure, a SpannedString is re-set with its first StyleSpan removed when it holds
        // more than one, then measured again. For other text types the exception is swallowed.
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
        emojiconSize = pixels;
        // The one-argument setText reaches the two-argument override, so the span is rebuilt at
        // the new size.
        super.setText(getText());
    }


    @Override
    public void setTextSize(int unit, float size) {
        // initAttributes(null) resets the emoji size to the new text size and re-sets the text,
        // replacing any value given to setEmojiconSize.
        super.setTextSize(unit, size);
        initAttributes(null);
    }

    public void setmEmojiStyle(String emojiStyle) {
        // Only stores the style; it applies the next time text is set, for example through
        // setmEmojiId.
        this.emojiStyle = emojiStyle;
    }

    public void setmEmojiId(String emojiId) {
        this.emojiId = emojiId;
        super.setText(getText());
    }

}
