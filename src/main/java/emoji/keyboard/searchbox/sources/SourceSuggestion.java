package emoji.keyboard.searchbox.sources;

import android.app.SearchableInfo;

import emoji.keyboard.searchbox.suggestion.Suggestion;

/**
 * A source backed by another app's searchable activity.
 */
public interface SourceSuggestion extends Suggestion {

    SearchableInfo getSearchableInfo();
}
