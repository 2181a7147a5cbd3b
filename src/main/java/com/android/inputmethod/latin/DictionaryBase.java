package com.android.inputmethod.latin;

import android.content.Context;

import com.android.inputmethod.keyboard.ProximityInfo;
import com.android.inputmethod.latin.Suggestion.SuggestedWord;
import com.android.inputmethod.latin.makedict.BinaryDictionary;
import com.android.inputmethod.latin.makedict.UnsupportedFormatException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

/**
 * A dictionary of one locale that learns words and word pairs and offers them back.
 */
public abstract class DictionaryBase {
    protected final String locale;

    public DictionaryBase(final Context context, final String locale) {
        this.locale = locale;
    }

    /** Forgets every word. */
    public abstract void clear();

    /** Adds a word, or with a shortcut a word that the shortcut stands for. */
    public abstract void addUnigramEntry(String word, String shortcut, int frequency,
            int categoryId, boolean isBlacklisted);

    /**
     * Adds the pair of word1 typed after word0; time is when the pair was last used as stored in
     * a file, or 0 for a pair used now.
     */
    public abstract void addBigramEntry(String word0, String word1, int frequency,
            boolean isValid, long time);

    public abstract void removeBigram(String word0, String word1);

    /** Puts the words and pairs worth keeping into the content of the dictionary's file. */
    public abstract void loadDictionary(BinaryDictionary binaryDictionary,
            Map<String, String> attributeMap) throws IOException, UnsupportedFormatException;

    /** The words that complete the typed word, or that follow prevWord when nothing is typed. */
    public abstract ArrayList<SuggestedWord> getSuggestions(WordComposer codes, String prevWord,
            ProximityInfo proximityInfo, boolean blockOffensiveWords, int[] inputOffsets);

    public abstract boolean isValidWord(String word);
}
