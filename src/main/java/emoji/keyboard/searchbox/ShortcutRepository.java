package emoji.keyboard.searchbox;

import emoji.keyboard.searchbox.tools.CountMap;

/**
 * The suggestions the user opened, counted by shortcut id.
 */
public class ShortcutRepository {

    private final CountMap<String> clicks = new CountMap<String>(16);

    public synchronized void close() {
        clicks.counts.clear();
        clicks.total = 0;
    }
}
