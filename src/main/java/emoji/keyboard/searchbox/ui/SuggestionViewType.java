package emoji.keyboard.searchbox.ui;

import android.content.Context;

import emoji.keyboard.searchbox.suggestion.SuggestionItem;

/**
 * A kind of suggestion row: its name, view class and layout, and which suggestions it shows.
 */
public abstract class SuggestionViewType {

    public final String name;
    public final Class<? extends SuggestionView> viewClass;
    public final int layoutId;
    protected final Context context;

    public SuggestionViewType(String name, Class<? extends SuggestionView> viewClass, int layoutId,
                              Context context) {
        this.name = name;
        this.viewClass = viewClass;
        this.layoutId = layoutId;
        this.context = context;
    }

    public abstract boolean matches(SuggestionItem suggestionItem);
}
