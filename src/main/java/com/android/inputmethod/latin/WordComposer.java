package com.android.inputmethod.latin;

/**
 * The characters of the word being typed.
 */
public final class WordComposer {
    private final StringBuilder typedWord = new StringBuilder();

    /** Adds a typed character to the word. */
    public void add(final int codePoint) {
        typedWord.appendCodePoint(codePoint);
    }

    /** Starts a new word. */
    public void reset() {
        typedWord.setLength(0);
    }

    /** The word typed so far, empty when none. */
    public String getTypedWord() {
        return typedWord.toString();
    }
}
