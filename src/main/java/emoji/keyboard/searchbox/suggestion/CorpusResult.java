/*
 * Decorates a SuggestionCursor with the corpus that produced it and the query the user typed, so
 * callers can tell where a result came from. Every cursor call forwards to the wrapped cursor.
 * With a null cursor it acts as an empty result: count and position are zero, moving does nothing,
 * and every getter answers null or false.
 */
package emoji.keyboard.searchbox.suggestion;

import android.content.ComponentName;

import java.util.Collection;

/**
 * The suggestions a corpus gave for a query: those of its source, or none when the source gave
 * no result.
 */
public class CorpusResult implements SuggestionCursor {

    /**
     * Typed as Object, so any caller can be recorded here; SingleSourceCorpus passes itself.
     */
    private final Object corpus;
    private final String userQuery;
    private final SuggestionCursor result;

    public CorpusResult(Object corpus, String userQuery, SuggestionCursor result) {
        this.corpus = corpus;
        this.userQuery = userQuery;
        this.result = result;
    }

    public Object getCorpus() {
        return corpus;
    }

    /**
     * Answers the query stored at construction and never consults the wrapped cursor's
     * getUserQuery.
     */
    @Override
    public String getUserQuery() {
        return userQuery;
    }

    @Override
    public int getCount() {
        return result == null ? 0 : result.getCount();
    }

    @Override
    public int getPosition() {
        return result == null ? 0 : result.getPosition();
    }

    @Override
    public void moveTo(int position) {
        if (result != null) {
            result.moveTo(position);
        }
    }

    /**
     * With no wrapped cursor this returns false at once, so a loop like while (moveToNext()) reads
     * zero rows, which matches getCount's 0.
     */
    @Override
    public boolean moveToNext() {
        return result != null && result.moveToNext();
    }

    /**
     * SearchManager.clearCache closes each cached result through this, which closes the wrapped
     * cursor; with no cursor there is nothing to release.
     */
    @Override
    public void close() {
        if (result != null) {
            result.close();
        }
    }

    @Override
    public Suggestion getSuggestionSource() {
        return result == null ? null : result.getSuggestionSource();
    }

    @Override
    public String getSuggestionFormat() {
        return result == null ? null : result.getSuggestionFormat();
    }

    @Override
    public String getSuggestionText1() {
        return result == null ? null : result.getSuggestionText1();
    }

    @Override
    public String getSuggestionText2() {
        return result == null ? null : result.getSuggestionText2();
    }

    @Override
    public String getSuggestionText2Url() {
        return result == null ? null : result.getSuggestionText2Url();
    }

    @Override
    public String getSuggestionIcon1() {
        return result == null ? null : result.getSuggestionIcon1();
    }

    @Override
    public String getSuggestionIcon2() {
        return result == null ? null : result.getSuggestionIcon2();
    }

    @Override
    public String getSuggestionIntentAction() {
        return result == null ? null : result.getSuggestionIntentAction();
    }

    @Override
    public ComponentName getSuggestionIntentComponent() {
        return result == null ? null : result.getSuggestionIntentComponent();
    }

    @Override
    public String getSuggestionIntentDataString() {
        return result == null ? null : result.getSuggestionIntentDataString();
    }

    @Override
    public String getSuggestionIntentExtraData() {
        return result == null ? null : result.getSuggestionIntentExtraData();
    }

    @Override
    public String getSuggestionQuery() {
        return result == null ? null : result.getSuggestionQuery();
    }

    @Override
    public String getShortcutId() {
        return result == null ? null : result.getShortcutId();
    }

    @Override
    public String getSuggestionLogType() {
        return result == null ? null : result.getSuggestionLogType();
    }

    /**
     * The boolean flags use a short-circuit and, so a missing cursor reads as false for each flag
     * rather than throwing.
     */
    @Override
    public boolean isSpinnerWhileRefreshing() {
        return result != null && result.isSpinnerWhileRefreshing();
    }

    @Override
    public boolean isSuggestionShortcut() {
        return result != null && result.isSuggestionShortcut();
    }

    @Override
    public boolean isWebSearchSuggestion() {
        return result != null && result.isWebSearchSuggestion();
    }

    @Override
    public boolean isHistorySuggestion() {
        return result != null && result.isHistorySuggestion();
    }

    /**
     * Extras and extra columns can be null either because there is no wrapped cursor or because
     * the wrapped cursor answers null, so callers must check before use.
     */
    @Override
    public SuggestionExtras getExtras() {
        return result == null ? null : result.getExtras();
    }

    @Override
    public Collection<String> getExtraColumns() {
        return result == null ? null : result.getExtraColumns();
    }
}
