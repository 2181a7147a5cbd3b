package emoji.keyboard.searchbox.suggestion;

/**
 * A suggestion shown in a list: the source it came from, and whether it is a shortcut or comes
 * from the search history.
 */
public interface SuggestionItem {

    Suggestion getSuggestion();

    boolean isShortcut();

    boolean isFromHistory();
}
