/*
 * Wraps one Suggestion source as a corpus by forwarding every getter to it. The source's hint
 * serves as the description, and its includeInAllSources flag serves as includeInAll. The context
 * and config are kept for subclasses, which reach the context through getContext.
 */
package emoji.keyboard.searchbox;

import android.content.Context;
import android.graphics.drawable.Drawable;

import emoji.keyboard.searchbox.suggestion.CorpusResult;
import emoji.keyboard.searchbox.suggestion.Suggestion;
import emoji.keyboard.searchbox.suggestion.SuggestionCursor;

/**
 * A corpus made of one source: its name, label and results are those of the source.
 */
public class SingleSourceCorpus {

    private final Context context;
    protected final Config config;
    protected final Suggestion source;

    public SingleSourceCorpus(Context context, Config config, Suggestion source) {
        this.context = context;
        this.config = config;
        this.source = source;
    }

    protected Context getContext() {
        return context;
    }

    public String getName() {
        return source.getName();
    }

    public CharSequence getLabel() {
        return source.getLabel();
    }

    public CharSequence getDescription() {
        return source.getHint();
    }

    public Drawable getCorpusIcon() {
        return source.getSourceIcon();
    }

    public boolean includeInAll() {
        return source.includeInAllSources();
    }

    /**
     * Wraps the source's cursor in a CorpusResult that records this corpus and the query, and a
     * null cursor from the source becomes an empty result.
     */
    public CorpusResult querySuggestions(String userQuery, int limit, boolean onlySource) {
        return new CorpusResult(this, userQuery, source.getSuggestions(userQuery, limit, onlySource));
    }

    public SuggestionCursor getSuggestions(String userQuery, int limit, boolean onlySource) {
        return source.getSuggestions(userQuery, limit, onlySource);
    }
}
