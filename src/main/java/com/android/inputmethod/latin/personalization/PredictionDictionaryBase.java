package com.android.inputmethod.latin.personalization;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.inputmethod.latin.FileDictionary;
import com.android.inputmethod.latin.Suggestion.SuggestedWord;
import com.android.inputmethod.latin.WordComposer;

import java.util.ArrayList;

/**
 * A dictionary of one locale that learns the words the user types and the pairs they make, keeps
 * them in a file, and offers them back as the user types. Pairs left unused fade away.
 */
public abstract class PredictionDictionaryBase extends FileDictionary {
    /** The frequency a typed word is learned with. */
    private static final int FREQUENCY_FOR_TYPED = 2;

    /** Set while a decay has written the words out and freed them from memory. */
    private boolean released;

    /**
     * @param prefs the keyboard's preferences (the dictionary keeps its words in its file)
     * @param dictName the name of the dictionary
     * @param fileName its file in the app's files folder
     */
    public PredictionDictionaryBase(final Context context, final String locale,
            final SharedPreferences prefs, final String dictName, final String fileName) {
        super(context, fileName, dictName, true);
        dictionary = new PersonalizationDictionary(context, locale);
        load();
    }

    /** Learns a typed word and, when there is one, the pair it makes with the word before it. */
    public synchronized void addToDictionary(final String prevWord, final String word,
            final boolean isValid) {
        if (word == null || word.length() == 0) {
            return;
        }
        acquire();
        dictionary.addUnigramEntry(word, null, FREQUENCY_FOR_TYPED, 0, false);
        if (prevWord != null && prevWord.length() != 0) {
            dictionary.addBigramEntry(prevWord, word, FREQUENCY_FOR_TYPED, isValid, 0);
        }
        pendingWrites = true;
    }

    /** The learned words for what is typed after prevWord (null at the start of a text). */
    public synchronized ArrayList<SuggestedWord> getSuggestions(final WordComposer composer,
            final String prevWord) {
        acquire();
        return dictionary.getSuggestions(composer, prevWord, null, false, null);
    }

    public synchronized boolean isValidWord(final String word) {
        acquire();
        return dictionary.isValidWord(word);
    }

    /** Reads the words back into memory after a release. */
    public synchronized void acquire() {
        if (released) {
            released = false;
            load();
        }
    }

    /**
     * Writes the words out, leaving out the pairs that faded away, and frees them from memory
     * until the dictionary is used again.
     */
    public synchronized void release() {
        save();
        dictionary.clear();
        released = true;
    }
}
