package com.android.inputmethod.latin.personalization;

import java.util.HashMap;

/**
 * Records the words and word pairs a dictionary learned, with the frequency each was given, so
 * that they can be stored again and the dictionary kept within its size.
 */
public final class DecayTracker {
    /** The number of words and pairs recorded. */
    public int count;
    /** First word (null for a single word) to second word to its frequency. */
    public final HashMap<String, HashMap<String, Byte>> entries =
            new HashMap<String, HashMap<String, Byte>>();

    public void record(final String word0, final String word1, final byte frequency) {
        HashMap<String, Byte> map = entries.get(word0);
        if (map == null) {
            map = new HashMap<String, Byte>();
            entries.put(word0, map);
        }
        if (!map.containsKey(word1)) {
            count++;
        }
        map.put(word1, frequency);
    }

    /** The words recorded after word0 with their frequencies; empty when there are none. */
    public HashMap<String, Byte> getMap(final String word0) {
        final HashMap<String, Byte> map = entries.get(word0);
        return map == null ? new HashMap<String, Byte>() : map;
    }
}
