/*
 * Defines a cursor over one query's suggestions. The caller positions it with moveTo or
 * moveToNext. Each getSuggestion and is method then describes the suggestion at the current
 * position, from its display text and icons to the intent that opens it.
 */
package emoji.keyboard.searchbox.suggestion;

import android.content.ComponentName;

import java.util.Collection;

/**
 * The suggestions a source gave for a query, read one position at a time.
 */
public interface SuggestionCursor {

    String getUserQuery();

    int getCount();

    int getPosition();

    void moveTo(int position);

    boolean moveToNext();

    /**
     * Releases what the cursor holds, and CorpusResult forwards this call to its wrapped cursor.
     */
    void close();

    Suggestion getSuggestionSource();

    String getSuggestionFormat();

    String getSuggestionText1();

    String getSuggestionText2();

    String getSuggestionText2Url();

    String getSuggestionIcon1();

    String getSuggestionIcon2();

    String getSuggestionIntentAction();

    ComponentName getSuggestionIntentComponent();

    String getSuggestionIntentDataString();

    String getSuggestionIntentExtraData();

    String getSuggestionQuery();

    String getShortcutId();

    String getSuggestionLogType();

    boolean isSpinnerWhileRefreshing();

    boolean isSuggestionShortcut();

    boolean isWebSearchSuggestion();

    boolean isHistorySuggestion();

    SuggestionExtras getExtras();

    Collection<String> getExtraColumns();
}
