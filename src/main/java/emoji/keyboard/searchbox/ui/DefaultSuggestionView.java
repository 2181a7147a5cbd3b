/*
 * Declares the standard suggestion row as a BaseSuggestionView with no added behaviour; the
 * two-argument constructor is the one layout inflation calls.
 */
package emoji.keyboard.searchbox.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The plain suggestion row: title, subtitle and two icons.
 */
public class DefaultSuggestionView extends BaseSuggestionView {

    public DefaultSuggestionView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    public DefaultSuggestionView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
