package emoji.keyboard.searchbox.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The grid of suggestion rows inside a suggestion section.
 */
public class SuggestionListView extends GridView {

    public SuggestionListView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
