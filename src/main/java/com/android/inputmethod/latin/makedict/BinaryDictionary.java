/*
 * Holds a dictionary's options, header attributes, words and word pairs in memory and moves them
 * to and from one file. writeTo lays down a fixed sequence: magic number, version, update flag,
 * then a count-prefixed block each for attributes, words and pairs. readFrom reads that sequence
 * back in the same order, so the two methods must change together. Each frequency takes one byte.
 */
package com.android.inputmethod.latin.makedict;

import com.android.inputmethod.latin.makedict.MakedictFile.DictionaryOptions;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The content of a dictionary file: its header, its words and its word pairs, each with a
 * frequency from 0 to 255.
 */
public final class BinaryDictionary {

    /** A word pair: word1 typed after word0, last used at time (milliseconds). */
    public static final class WordPair {
        public final String word0;
        public final String word1;
        public final int frequency;
        public final long time;

        WordPair(final String word0, final String word1, final int frequency, final long time) {
            this.word0 = word0;
            this.word1 = word1;
            this.frequency = frequency;
            this.time = time;
        }
    }

    /**
     * A new dictionary is written at the newest version without dynamic update; readFrom replaces
     * this with what the file holds.
     */
    public DictionaryOptions options = new DictionaryOptions(MakedictFile.MAXIMUM_VERSION, false);
    /**
     * A HashMap, so attributes are written in no set order.
     */
    public final HashMap<String, String> attributes = new HashMap<String, String>();
    /**
     * Keeps insertion order, so words come back in the order they were added; adding a word again
     * replaces its frequency but keeps its first place.
     */
    public final LinkedHashMap<String, Integer> words = new LinkedHashMap<String, Integer>();
    public final ArrayList<WordPair> pairs = new ArrayList<WordPair>();

    public void addWord(final String word, final int frequency) {
        words.put(word, frequency);
    }

    public void addPair(final String word0, final String word1, final int frequency,
            final long time) {
        pairs.add(new WordPair(word0, word1, frequency, time));
    }

    /** Writes the content to the file, replacing it. */
    public void writeTo(final File file) throws IOException {
        final DataOutputStream out = new DataOutputStream(
                new BufferedOutputStream(new FileOutputStream(file)));
        try {
            out.writeInt(MakedictFile.MAGIC_NUMBER);
            // writeShort keeps only the low 16 bits of the version, and readFrom reads them back
            // unsigned.
            out.writeShort(options.version);
            out.writeBoolean(options.supportsDynamicUpdate);
            out.writeInt(attributes.size());
            for (final Map.Entry<String, String> attribute : attributes.entrySet()) {
                // writeUTF throws UTFDataFormatException for a string longer than 65535 encoded
                // bytes.
                out.writeUTF(attribute.getKey());
                out.writeUTF(attribute.getValue());
            }
            out.writeInt(words.size());
            for (final Map.Entry<String, Integer> word : words.entrySet()) {
                out.writeUTF(word.getKey());
                // writeByte keeps only the low 8 bits, so a frequency of 256 reads back as 0 and
                // -1 as 255.
                out.writeByte(word.getValue());
            }
            out.writeInt(pairs.size());
            for (final WordPair pair : pairs) {
                out.writeUTF(pair.word0);
                out.writeUTF(pair.word1);
                out.writeByte(pair.frequency);
                out.writeLong(pair.time);
            }
        } finally {
            // Closing flushes the buffered bytes; it sits in finally so the file is released even
            // when a write throws.
            out.close();
        }
    }

    /** Reads the content of a file written by {@link #writeTo(File)}. */
    public static BinaryDictionary readFrom(final File file)
            throws IOException, UnsupportedFormatException {
        final DataInputStream in = new DataInputStream(
                new BufferedInputStream(new FileInputStream(file)));
        try {
            if (in.readInt() != MakedictFile.MAGIC_NUMBER) {
                throw new UnsupportedFormatException("Not a dictionary file: " + file);
            }
            final int version = in.readUnsignedShort();
            // Any version up to the maximum is accepted, older ones included.
            if (version > MakedictFile.MAXIMUM_VERSION) {
                throw new UnsupportedFormatException("Unknown dictionary version " + version);
            }
            final BinaryDictionary dictionary = new BinaryDictionary();
            dictionary.options = new DictionaryOptions(version, in.readBoolean());
            // A count of zero or below reads nothing.
            for (int count = in.readInt(); count > 0; count--) {
                dictionary.attributes.put(in.readUTF(), in.readUTF());
            }
            for (int count = in.readInt(); count > 0; count--) {
                dictionary.addWord(in.readUTF(), in.readUnsignedByte());
            }
            for (int count = in.readInt(); count > 0; count--) {
                dictionary.addPair(in.readUTF(), in.readUTF(), in.readUnsignedByte(),
                        in.readLong());
            }
            return dictionary;
        } finally {
            in.close();
        }
    }
}
