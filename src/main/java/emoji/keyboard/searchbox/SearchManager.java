package emoji.keyboard.searchbox;

import android.content.Context;

import emoji.keyboard.searchbox.suggestion.CorpusResult;
import emoji.keyboard.searchbox.ui.SuggestionListener;
import emoji.keyboard.searchbox.util.TaskExecutor;

import java.util.HashMap;
import java.util.Map;

/**
 * The search box of the app: its sources, the shortcuts the user opened, the executor the
 * queries run on and the listener of the suggestion list. The application keeps one and closes
 * its parts when it ends.
 */
public class SearchManager {

    /**
     * Results by query, shared by every search box of the process.
     */
    private static final Map<String, CorpusResult> resultCache = new HashMap<String, CorpusResult>();

    public SuggestionListener<?> listener;
    public Sources sources;
    public ShortcutRepository shortcuts;
    public TaskExecutor executor;

    public SearchManager(Context context) {
        Config config = new Config(context);
        executor = new TaskExecutor(2);
        sources = new Sources(context, config, executor);
        shortcuts = new ShortcutRepository();
    }

    public static void clearCache() {
        synchronized (resultCache) {
            for (CorpusResult result : resultCache.values()) {
                result.close();
            }
            resultCache.clear();
        }
    }
}
