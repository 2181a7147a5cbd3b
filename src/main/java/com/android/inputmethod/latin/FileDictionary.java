package com.android.inputmethod.latin;

import android.content.Context;
import android.util.Log;

import com.android.inputmethod.latin.makedict.BinaryDictionary;
import com.android.inputmethod.latin.makedict.UnsupportedFormatException;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * A dictionary kept in memory and stored in a file of the app's files folder.
 */
public abstract class FileDictionary {
    private static final String TAG = FileDictionary.class.getSimpleName();

    private final File file;
    private final String name;
    /** Whether what the dictionary learns is written back to its file. */
    private final boolean updatable;
    /** The words in memory; subclasses that keep words set it before loading. */
    protected DictionaryBase dictionary;
    protected boolean pendingWrites;

    public FileDictionary(final Context context, final String path, final String name,
            final boolean updatable) {
        this.file = new File(context.getFilesDir(), path);
        this.name = name;
        this.updatable = updatable;
    }

    /** The file name of the dictionary called name for a locale. */
    public static String buildFilePath(final String name, final String locale) {
        return name + "." + locale + ".dict";
    }

    /** Reads the file into memory, in place of what memory held; no file leaves it empty. */
    public void load() {
        if (!isUsable()) {
            return;
        }
        dictionary.clear();
        pendingWrites = false;
        if (!file.exists()) {
            return;
        }
        try {
            final BinaryDictionary content = BinaryDictionary.readFrom(file);
            for (final Map.Entry<String, Integer> word : content.words.entrySet()) {
                dictionary.addUnigramEntry(word.getKey(), null, word.getValue(), 0, false);
            }
            for (final BinaryDictionary.WordPair pair : content.pairs) {
                dictionary.addBigramEntry(pair.word0, pair.word1, pair.frequency, true, pair.time);
            }
        } catch (IOException e) {
            Log.e(TAG, "Can't read " + file, e);
        } catch (UnsupportedFormatException e) {
            Log.e(TAG, "Can't read " + file, e);
        }
    }

    /** Writes what the dictionary learned since it was loaded or last saved to its file. */
    public void save() {
        if (!updatable || !isUsable() || !hasPendingWrites()) {
            return;
        }
        final BinaryDictionary content = new BinaryDictionary();
        content.attributes.put("dictionary", name);
        content.attributes.put("locale", dictionary.locale);
        try {
            dictionary.loadDictionary(content, content.attributes);
            content.writeTo(file);
            pendingWrites = false;
        } catch (IOException e) {
            Log.e(TAG, "Can't write " + file, e);
        } catch (UnsupportedFormatException e) {
            Log.e(TAG, "Can't write " + file, e);
        }
    }

    public boolean isUsable() {
        return dictionary != null;
    }

    /** Forgets every word, in memory and in the file. */
    public void clear() {
        if (dictionary != null) {
            dictionary.clear();
        }
        file.delete();
        pendingWrites = false;
    }

    public boolean hasPendingWrites() {
        return pendingWrites;
    }
}
