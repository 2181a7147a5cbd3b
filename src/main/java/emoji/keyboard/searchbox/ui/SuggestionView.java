package emoji.keyboard.searchbox.ui;

import emoji.keyboard.searchbox.suggestion.SuggestionItem;

/**
 * A row that shows one suggestion.
 */
public interface SuggestionView {

    void bind(SuggestionItem suggestionItem, String userQuery);

    void setListener(SuggestionListener<?> listener, long id);
}
