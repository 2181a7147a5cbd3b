/*
 * Personalization dictionary for one locale, kept in an in-memory trie. A DecayTracker records
 * word pairs and byte frequencies alongside the trie, and its count caps how much is added. Both
 * add methods drop new entries once the count passes twice maxEntries. loadDictionary reads a
 * binary dictionary through DictionaryReader, which asks TrieScorer to score each word pair
 * against the same trie and tracker. Suggestions and validity checks go straight to the trie, and
 * clear resets the tracker and the trie together.
 */
package com.android.inputmethod.latin.personalization;

import android.content.Context;

import com.android.inputmethod.keyboard.ProximityInfo;
import com.android.inputmethod.latin.DictionaryBase;
import com.android.inputmethod.latin.Suggestion.SuggestedWord;
import com.android.inputmethod.latin.Trie;
import com.android.inputmethod.latin.WordComposer;
import com.android.inputmethod.latin.makedict.BinaryDictionary;
import com.android.inputmethod.latin.makedict.MakedictFile.DictionaryOptions;
import com.android.inputmethod.latin.makedict.UnsupportedFormatException;
import com.android.inputmethod.latin.utils.DictionaryReader;
import com.android.inputmethod.latin.utils.DictionaryReader.WordReadCallback;
import com.android.inputmethod.latin.utils.EntryCodec;
import com.android.inputmethod.latin.utils.EntryCodec.Entry;

import emoji.keyboard.emoticonkeyboard.util.DeviceUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

/**
 * Personalization dictionary kept in an in-memory trie.
 */
public class PersonalizationDictionary extends DictionaryBase {
    private static final String logTag = "b";

    /**
     * These same format options are handed to DictionaryReader on every load.
     */
    private static final DictionaryOptions dictFormat
            = new DictionaryOptions(3, true);

    private final Trie trie;
    private final DecayTracker decayTracker = new DecayTracker();
    /**
     * The cap is 2000 on low-RAM devices and 10000 otherwise. For example, with 2000, adds stop
     * once the tracker count exceeds 4000. TrieScorer also compares the count against this value.
     */
    private final int maxEntries;

    /**
     * Constructs a personalization dictionary for the given locale.
     *
     * @param context application context
     * @param locale locale for this dictionary
     */
    public PersonalizationDictionary(final Context context, final String locale) {
        super(context, locale);
        this.trie = new Trie(locale);
        this.maxEntries = DeviceUtils.isLowRamDevice(context)
                ? 2000 : 10000;
    }

    @Override
    public final void clear() {
        // The tracker and the trie are reset together so that the count and the pair maps never
        // describe words the trie no longer holds.
        decayTracker.count = 0;
        decayTracker.entries.clear();
        trie.clear();
    }

    @Override
    public final void addUnigramEntry(String word, String shortcut, int frequency,
            int categoryId, boolean isBlacklisted) {
        // With a cap of 10000, once the count reaches 20001 the word is dropped completely, from
        // both the trie and the tracker.
        if (decayTracker.count > maxEntries * 2) {
            return;
        }
        // Words of 48 characters or more are not added to the trie.
        if (word.length() < 48) {
            // The loop walks down from the root one character per level. children is the sibling
            // array at the current depth, and parent is the node above it.
            Trie.NodeArray children = trie.root;
            Trie.Node parent = null;
            final int length = word.length();
            for (int index = 0; index < length; index++) {
                final char code = word.charAt(index);
                Trie.Node node = null;
                // Siblings are scanned in order and matched by exact char, so lookups are
                // case-sensitive.
                for (int k = 0; k < children.count; k++) {
                    if (children.data[k].code == code) {
                        node = children.data[k];
                        break;
                    }
                }
                final boolean hasShortcut = shortcut != null;
                // A new node takes shortcutOnly from whether this call has a shortcut. On
                // intermediate nodes the flag keeps the value it had when the node was created.
                if (node == null) {
                    node = new Trie.Node();
                    node.code = code;
                    node.parent = parent;
                    node.shortcutOnly = hasShortcut;
                    children.add(node);
                }
                // For every character except the last, the loop makes sure a child array exists
                // and descends into it. The terminal handling below runs only on the final
                // character.
                if (index + 1 < length) {
                    if (node.children == null) {
                        node.children = new Trie.NodeArray();
                    }
                    children = node.children;
                    parent = node;
                    continue;
                }
                // Each call with a shortcut appends it, so adding the same shortcut twice stores
                // it twice. A call without a shortcut clears shortcutOnly and marks the word as a
                // real entry.
                node.terminal = true;
                if (hasShortcut) {
                    if (node.shortcutTargets == null) {
                        node.shortcutTargets = new ArrayList<char[]>();
                    }
                    node.shortcutTargets.add(shortcut.toCharArray());
                } else {
                    node.shortcutOnly = false;
                }
                // The stored frequency keeps the larger of the old and new values, capped at 255.
                // For example, an old 120 and a new 300 give 255.
                node.frequency = Math.max(frequency, node.frequency);
                if (node.frequency > 255) {
                    node.frequency = 255;
                }
            }
        }
        // This runs even for words too long for the trie, and for an empty word, which the loop
        // skips. The byte cast keeps only the low 8 bits, so 300 is recorded as 44 and 200 as -56.
        decayTracker.record(null, word, (byte) frequency);
    }

    @Override
    public final void addBigramEntry(String word, String shortcut, int frequency, boolean isBlacklisted, long time) {
        if (decayTracker.count > maxEntries * 2) {
            return;
        }
        // With a positive time, the entry holds the frequency, the current time and the given
        // time. Otherwise it is built from the blacklist flag alone. Both branches record the pair
        // in the tracker.
        if (time > 0) {
            trie.addNextWord(word, shortcut,
                    new Entry(frequency, System.currentTimeMillis(), time));
            decayTracker.record(word, shortcut, (byte) frequency);
        } else {
            trie.addNextWord(word, shortcut, new Entry(isBlacklisted));
            decayTracker.record(word, shortcut, (byte) frequency);
        }
    }

    @Override
    public final void removeBigram(String word0, String word1) {
        final HashMap<String, Byte> map = decayTracker.getMap(word0);
        boolean removed = false;
        // The trie is touched only when the tracker holds the pair. The count drops by one for
        // each pair actually removed.
        if (!map.isEmpty() && map.containsKey(word1)) {
            map.remove(word1);
            decayTracker.count--;
            removed = true;
        }
        if (removed) {
            // The first word is lowercased for the lookup, while the second is searched exactly as
            // given.
            final Trie.Node firstWord = Trie.searchNode(trie.root, word0.toLowerCase(), 0, null);
            final Trie.Node secondWord = Trie.searchNode(trie.root, word1, 0, null);
            final LinkedList<Trie.NextWord> nextWords = firstWord.nextWords;
            if (nextWords != null && nextWords.size() != 0) {
                Trie.NextWord match = null;
                final Iterator<Trie.NextWord> iterator = nextWords.iterator();
                while (iterator.hasNext()) {
                    final Trie.NextWord nextWord = iterator.next();
                    // Nodes are matched by identity, so only the trie node reached by word1
                    // matches. Only the first match is removed.
                    if (nextWord.getWordNode() == secondWord) {
                        match = nextWord;
                        break;
                    }
                }
                if (match != null) {
                    nextWords.remove(match);
                }
            }
        }
    }

    @Override
    public final void loadDictionary(BinaryDictionary binaryDictionary,
            Map<String, String> attributeMap) throws IOException, UnsupportedFormatException {
        // The scorer shares this tracker and trie, so the scores reflect what has already been
        // read during the same load.
        DictionaryReader.readDictionary(binaryDictionary, new TrieScorer(decayTracker, trie, maxEntries),
                decayTracker, dictFormat);
    }

    @Override
    public final ArrayList<SuggestedWord> getSuggestions(WordComposer codes,
            String prevWord, ProximityInfo proximityInfo, boolean blockOffensiveWords,
            int[] inputOffsets) {
        return trie.getSuggestions(codes, prevWord, proximityInfo, blockOffensiveWords,
                inputOffsets);
    }

    @Override
    public final boolean isValidWord(String word) {
        return trie.isValidWord(word);
    }

    /**
     * Scores word pairs read from the dictionary file against the in-memory trie.
     */
    static final class TrieScorer implements WordReadCallback {
        private final DecayTracker decayTracker;
        private final Trie trie;
        private final int maxEntries;

        public TrieScorer(DecayTracker decayTracker, Trie trie, int maxEntries) {
            this.decayTracker = decayTracker;
            this.trie = trie;
            this.maxEntries = maxEntries;
        }

        /**
         * Returns -1 when the pair is not in the trie or fails the validity checks. Returns a
         * fixed 2 when word0 is null. Otherwise it returns the stored entry frequency as an
         * unsigned value.
         */
        @Override
        public final int getScore(String word0, String word1) {
            int score = -1;
            if (word0 == null) {
                score = 2;
            } else {
                final Trie.Node firstWord = Trie.searchNode(trie.root, word0.toLowerCase(), 0, null);
                final Trie.Node secondWord = Trie.searchNode(trie.root, word1, 0, null);
                Trie.NextWord match = null;
                final LinkedList<Trie.NextWord> nextWords = firstWord.nextWords;
                if (nextWords != null && nextWords.size() != 0) {
                    final Iterator<Trie.NextWord> iterator = nextWords.iterator();
                    while (iterator.hasNext()) {
                        final Trie.NextWord nextWord = iterator.next();
                        if (nextWord.getWordNode() == secondWord) {
                            match = nextWord;
                            break;
                        }
                    }
                }
                if (match != null) {
                    final Entry entry = match.getEntry();
                    final byte frequency = decayTracker.getMap(word0).get(word1);
                    // The timestamp is refreshed on every matched pair, before either validity
                    // check runs.
                    entry.setTimestamp(System.currentTimeMillis());
                    final byte entryFrequency = entry.frequency;
                    final boolean valid = entry.valid;
                    // Both values are signed bytes, so frequency > 0 holds only for 1..127. The
                    // mask turns a stored -56 back into 200.
                    if (frequency > 0 && frequency == entryFrequency) {
                        // the entry has not changed since it was recorded
                        score = entryFrequency & 0xff;
                    } else if (EntryCodec.isEntryValid(entryFrequency, valid, decayTracker.count <= maxEntries)) {
                        // When the fast check fails, EntryCodec decides. It is told whether the
                        // tracker count is still within maxEntries.
                        score = entryFrequency & 0xff;
                    }
                }
            }
            return score;
        }
    }
}
