package com.android.inputmethod.keyboard.internal;

/**
 * Reads the emoji entries of the emoji arrays. An entry is the hexadecimal code points of one
 * emoji, joined by "-" or "," (for example "1f600" or "1f44d-1f3fb"); its id joins them by "-"
 * and names its image and its array of skin-tone variants ("emoji_" plus the first code point).
 * Any other entry, such as the emoticon ":-)", is plain text: the methods that read code points
 * throw NumberFormatException for it.
 */
public final class EmojiCodes {
    /** Key code that asks for the entry's text to be input as a whole. */
    private static final int CODE_OUTPUT_TEXT = -4;

    private EmojiCodes() {
    }

    private static int[] parseCodePoints(final String entry) {
        final String[] parts = entry.split("[-,]", -1);
        final int[] codePoints = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            codePoints[i] = Integer.parseInt(parts[i], 16);
            if (!Character.isValidCodePoint(codePoints[i])) {
                throw new NumberFormatException("Not a code point: " + parts[i]);
            }
        }
        return codePoints;
    }

    public static void validateCode(final String entry) {
        parseCodePoints(entry);
    }

    /** The code point of a one-code-point emoji, CODE_OUTPUT_TEXT for a sequence. */
    public static int getPrimaryCode(final String entry) {
        final int[] codePoints = parseCodePoints(entry);
        return codePoints.length == 1 ? codePoints[0] : CODE_OUTPUT_TEXT;
    }

    /** The emoji's text. */
    public static String getOutputText(final String entry) {
        final int[] codePoints = parseCodePoints(entry);
        return new String(codePoints, 0, codePoints.length);
    }

    public static String toEmojiText(final String entry) {
        return getOutputText(entry);
    }

    public static String getEmojiText(final String entry) {
        return getOutputText(entry);
    }

    /**
     * The text that shows the emoji. The style only decides whether the view draws it from an
     * emoji package, by its id; the text is the same for every style.
     */
    public static String getDisplayText(final String entry, final String style) {
        return getOutputText(entry);
    }

    public static String getStyledEmoji(final String entry, final String style) {
        return getDisplayText(entry, style);
    }

    /** The code points joined by "-"; plain text is its own id. Never throws. */
    public static String getEmojiId(final String entry) {
        return entry.replace(',', '-').toLowerCase();
    }

    public static String toHexCode(final String entry) {
        return getEmojiId(entry);
    }

    public static String toCodeKey(final String entry) {
        return getEmojiId(entry);
    }
}
