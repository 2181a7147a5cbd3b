package com.android.inputmethod.latin;

/**
 * What a dictionary offers for the word being typed.
 */
public final class Suggestion {
    private Suggestion() {
    }

    /** An offered word and its score; a higher score is a better guess. */
    public static final class SuggestedWord {
        public final String word;
        public final int score;

        public SuggestedWord(final String word, final int score) {
            this.word = word;
            this.score = score;
        }

        @Override
        public String toString() {
            return word;
        }
    }
}
