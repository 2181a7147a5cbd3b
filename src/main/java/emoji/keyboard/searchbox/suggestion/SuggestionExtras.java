package emoji.keyboard.searchbox.suggestion;

/**
 * Extra columns of a suggestion beyond the standard ones.
 */
public interface SuggestionExtras {
}
