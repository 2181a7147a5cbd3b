/*
 * Scans text for code points that EmojiManager has drawables for and covers each one with an
 * EmojiDrawableSpan, so it is drawn as an image at the given size. applyEmojis covers the whole
 * text. applyEmojisInRange limits the scan to a window but still clears earlier emoji spans
 * everywhere, so each call replaces the previous result. Style "2" makes both return without
 * touching the text.
 */
package com.android.inputmethod.latin.kkuirearch.views.emojicion;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;

import com.android.inputmethod.latin.kkuirearch.utils.EmojiManager;

public final class EmojiSpanner {


    public static void applyEmojis(Context context, Spannable spannable, int emojiSize, String emojiStyle) {
        applyEmojisInRange(context, spannable, emojiSize, 0, -1, emojiStyle);
    }

    public static void applyEmojisInRange(Context context, Spannable spannable, int emojiSize, int start, int maxLength, String emojiStyle) {
        if (emojiStyle.equals("2"))
            return;

        int textLength = spannable.length();

        int end;
        // A negative maxLength, or one reaching past the end, scans to the end of the text. With
        // length 10 and start 3, maxLength 4 gives end 7 and maxLength 8 gives end 10.
        if (maxLength < 0 || maxLength >= textLength - start) {
            end = textLength;
        } else {
            end = start + maxLength;
        }

        // Spans are cleared over the whole text, not just the window, so spans outside the window
        // are dropped too.
        EmojiDrawableSpan[] oldSpans = spannable.getSpans(0, textLength, EmojiDrawableSpan.class);
        for (int i = 0; i < oldSpans.length; i++) {
            spannable.removeSpan(oldSpans[i]);
        }

        for (int i = start; i < end;) {
            Drawable emojiDrawable = null;
            int emojiStart = i;
            // codePointAt joins a surrogate pair, so offset is 2 for a supplementary character and
            // the loop never lands between its halves.
            int codePoint = Character.codePointAt(spannable, i);
            int offset = Character.charCount(codePoint);

            // Only code points above 0xff are looked up, by lowercase hex without padding; for
            // example, 0x263a becomes "263a". '#' and the digits fall to the keycap check below.
            if (codePoint > 0x00ff) {
                String hexCodePoint = Integer.toHexString(codePoint);
                emojiDrawable = EmojiManager.getInstance(context).getEmojiDrawable(hexCodePoint);
            }


            // A keycap pair is tried only when no drawable was found and its second code point
            // lies before end.
            if (emojiDrawable == null) {
                int nextEmojiStart = emojiStart + offset;
                if (nextEmojiStart < end) {
                    int nextCodePoint = Character.codePointAt(spannable, nextEmojiStart);
                    // Keycap sequence: '#' or a digit followed by U+20E3
                    if (nextCodePoint == 0x20e3) {
                        int keycapLength = Character.charCount(nextCodePoint);
                        switch (codePoint) {
                            case '#':
                                emojiDrawable = EmojiManager.getInstance(context).getEmojiDrawable("fe82c");
                                break;
                            case '0':
                                emojiDrawable = EmojiManager.getInstance(context).getEmojiDrawable("fe837");
                                break;
                            case '1':
                                emojiDrawable = EmojiManager.getInstance(context).getEmojiDrawable("fe82e");
                                break;
                            case '2':
                                emojiDrawable = EmojiManager.getInstance(context).getEmojiDrawable("fe82f");
                                break;
                            case '3':
                                emojiDrawable = EmojiManager.getInstance(context).getEmojiDrawable("fe830");
                                break;
                            case '4':
                                emojiDrawable = EmojiManager.getInstance(context).getEmojiDrawable("fe831");
                                break;
                            case '5':
                                emojiDrawable = EmojiManager.getInstance(context).getEmojiDrawable("fe832");
                                break;
                            case '6':
                                emojiDrawable = EmojiManager.getInstance(context).getEmojiDrawable("fe833");
                                break;
                            case '7':
                                emojiDrawable = EmojiManager.getInstance(context).getEmojiDrawable("fe834");
                                break;
                            case '8':
                                emojiDrawable = EmojiManager.getInstance(context).getEmojiDrawable("fe835");
                                break;
                            case '9':
                                emojiDrawable = EmojiManager.getInstance(context).getEmojiDrawable("fe836");
                                break;
                            // Any other character before U+20E3 adds nothing, so the loop moves
                            // past that character alone and looks at U+20E3 on its next turn.
                            default:
                                keycapLength = 0;
                        }
                        offset += keycapLength;
                    }
                }
            }

            // For '5' followed by U+20E3, offset is 1 + 1, so the span covers both chars. If the
            // keycap lookup returns null, the pair is still skipped together.
            if (emojiDrawable != null) {
                spannable.setSpan(new EmojiDrawableSpan(context, emojiDrawable, emojiSize), emojiStart, emojiStart + offset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            i += offset;
        }
    }
}
