package emoji.keyboard.searchbox.suggestion;

/**
 * The suggestions of one source.
 */
public interface SourceResult extends SuggestionCursor {

    Suggestion getSource();
}
