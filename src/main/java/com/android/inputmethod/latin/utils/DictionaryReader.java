package com.android.inputmethod.latin.utils;

import com.android.inputmethod.latin.makedict.BinaryDictionary;
import com.android.inputmethod.latin.makedict.MakedictFile.DictionaryOptions;
import com.android.inputmethod.latin.personalization.DecayTracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the words and word pairs that a dictionary learned into the content of its file.
 */
public final class DictionaryReader {
    private DictionaryReader() {
    }

    /** Scores a word (word0 null) or a word pair; a negative score leaves it out. */
    public interface WordReadCallback {
        int getScore(String word0, String word1);
    }

    /**
     * Puts every word and pair that the tracker recorded into the dictionary, with the score that
     * the callback gives it; pairs are stamped with the current time.
     */
    public static void readDictionary(final BinaryDictionary dictionary,
            final WordReadCallback callback, final DecayTracker tracker,
            final DictionaryOptions options) {
        dictionary.options = options;
        final long now = System.currentTimeMillis();
        for (final Map.Entry<String, HashMap<String, Byte>> entry : tracker.entries.entrySet()) {
            final String word0 = entry.getKey();
            for (final String word1 : entry.getValue().keySet()) {
                final int score = callback.getScore(word0, word1);
                if (score < 0) {
                    continue;
                }
                if (word0 == null) {
                    dictionary.addWord(word1, score);
                } else {
                    dictionary.addPair(word0, word1, score, now);
                }
            }
        }
    }
}
