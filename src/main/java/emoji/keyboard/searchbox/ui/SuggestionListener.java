package emoji.keyboard.searchbox.ui;

/**
 * Receives the clicks on suggestion rows, by the row's item id.
 *
 * @param <A> the list the rows belong to
 */
public interface SuggestionListener<A> {

    void onSuggestionClicked(long id);

    void onSuggestionLongClicked(long id);

    /**
     * An action button of the row, such as a contact's message or call button.
     */
    void onSuggestionAction(Enum<?> action, long id);
}
