package com.android.inputmethod.latin;

import com.android.inputmethod.keyboard.ProximityInfo;
import com.android.inputmethod.latin.Suggestion.SuggestedWord;
import com.android.inputmethod.latin.utils.EntryCodec.Entry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Words kept in memory as a tree of characters; each word node lists the words typed after it.
 */
public final class Trie {

    /** The children of a node (or the first characters of all words), in the order added. */
    public static final class NodeArray {
        public Node[] data = new Node[4];
        public int count;

        public void add(final Node node) {
            if (count == data.length) {
                final Node[] larger = new Node[count * 2];
                System.arraycopy(data, 0, larger, 0, count);
                data = larger;
            }
            data[count++] = node;
        }
    }

    /** One character of a word; a terminal node ends a word. */
    public static final class Node {
        public char code;
        public int frequency;
        public boolean terminal;
        /** Set when the word was only added as a shortcut: it is not offered itself. */
        public boolean shortcutOnly;
        public Node parent;
        public NodeArray children;
        /** The words this word is a shortcut for. */
        public ArrayList<char[]> shortcutTargets;
        /** The words typed after this one. */
        public LinkedList<NextWord> nextWords;
    }

    /** A word typed after another one, and how strongly that pair is remembered. */
    public static final class NextWord {
        private final Node wordNode;
        private final Entry entry;

        NextWord(final Node wordNode, final Entry entry) {
            this.wordNode = wordNode;
            this.entry = entry;
        }

        public Node getWordNode() {
            return wordNode;
        }

        public Entry getEntry() {
            return entry;
        }
    }

    public final NodeArray root = new NodeArray();

    /** @param locale the locale of the words; the trie itself compares characters only */
    public Trie(final String locale) {
    }

    public void clear() {
        root.data = new Node[4];
        root.count = 0;
    }

    /**
     * The node of word from offset on among children, made (not as a word) when missing; parent
     * is the node that children belong to, null for the root.
     */
    public static Node searchNode(final NodeArray children, final String word, final int offset,
            final Node parent) {
        final char code = word.charAt(offset);
        Node node = findChild(children, code);
        if (node == null) {
            node = new Node();
            node.code = code;
            node.parent = parent;
            children.add(node);
        }
        if (offset + 1 == word.length()) {
            return node;
        }
        if (node.children == null) {
            node.children = new NodeArray();
        }
        return searchNode(node.children, word, offset + 1, node);
    }

    /**
     * Adds the pair of word1 after word0 (looked up lowercased); a pair already there adds the
     * new use to its entry.
     */
    public void addNextWord(final String word0, final String word1, final Entry entry) {
        final Node firstWord = searchNode(root, word0.toLowerCase(), 0, null);
        final Node secondWord = searchNode(root, word1, 0, null);
        if (firstWord.nextWords == null) {
            firstWord.nextWords = new LinkedList<NextWord>();
        }
        for (final NextWord nextWord : firstWord.nextWords) {
            if (nextWord.wordNode == secondWord) {
                nextWord.entry.add(entry);
                return;
            }
        }
        firstWord.nextWords.add(new NextWord(secondWord, entry));
    }

    /**
     * The words that start with the typed word, those that followed prevWord first; with nothing
     * typed, the words that followed prevWord. Best first.
     */
    public ArrayList<SuggestedWord> getSuggestions(final WordComposer codes, final String prevWord,
            final ProximityInfo proximityInfo, final boolean blockOffensiveWords,
            final int[] inputOffsets) {
        final HashMap<Node, Integer> followers = new HashMap<Node, Integer>();
        final Node prevNode = prevWord == null ? null : findNode(prevWord.toLowerCase());
        if (prevNode != null && prevNode.nextWords != null) {
            for (final NextWord nextWord : prevNode.nextWords) {
                if (nextWord.entry.valid) {
                    followers.put(nextWord.wordNode, nextWord.entry.frequency & 0xff);
                }
            }
        }
        final ArrayList<SuggestedWord> suggestions = new ArrayList<SuggestedWord>();
        final String typed = codes == null ? "" : codes.getTypedWord();
        if (typed.length() == 0) {
            for (final Node node : followers.keySet()) {
                addWord(suggestions, node, node.frequency + followers.get(node));
            }
        } else {
            final Node prefix = findNode(typed);
            if (prefix != null) {
                addWords(suggestions, prefix, followers);
            }
        }
        Collections.sort(suggestions, new Comparator<SuggestedWord>() {
            @Override
            public int compare(final SuggestedWord a, final SuggestedWord b) {
                return b.score - a.score;
            }
        });
        return suggestions;
    }

    public boolean isValidWord(final String word) {
        final Node node = word.length() == 0 ? null : findNode(word);
        return node != null && node.terminal && !node.shortcutOnly;
    }

    private Node findNode(final String word) {
        NodeArray children = root;
        Node node = null;
        for (int index = 0; index < word.length(); index++) {
            if (children == null) {
                return null;
            }
            node = findChild(children, word.charAt(index));
            if (node == null) {
                return null;
            }
            children = node.children;
        }
        return node;
    }

    private static Node findChild(final NodeArray children, final char code) {
        for (int k = 0; k < children.count; k++) {
            if (children.data[k].code == code) {
                return children.data[k];
            }
        }
        return null;
    }

    /** Adds the words ending at node and below it. */
    private static void addWords(final ArrayList<SuggestedWord> suggestions, final Node node,
            final HashMap<Node, Integer> followers) {
        final Integer follows = followers.get(node);
        addWord(suggestions, node, node.frequency + (follows == null ? 0 : follows));
        if (node.children != null) {
            for (int k = 0; k < node.children.count; k++) {
                addWords(suggestions, node.children.data[k], followers);
            }
        }
    }

    /** Adds the word ending at node, or the words it is a shortcut for. */
    private static void addWord(final ArrayList<SuggestedWord> suggestions, final Node node,
            final int score) {
        if (!node.terminal) {
            return;
        }
        if (!node.shortcutOnly) {
            suggestions.add(new SuggestedWord(wordOf(node), score));
        }
        if (node.shortcutTargets != null) {
            for (final char[] target : node.shortcutTargets) {
                suggestions.add(new SuggestedWord(new String(target), score));
            }
        }
    }

    private static String wordOf(Node node) {
        final StringBuilder word = new StringBuilder();
        for (; node != null; node = node.parent) {
            word.append(node.code);
        }
        return word.reverse().toString();
    }
}
