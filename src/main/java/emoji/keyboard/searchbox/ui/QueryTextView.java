package emoji.keyboard.searchbox.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The text field a search query is typed in.
 */
public class QueryTextView extends EditText {

    public QueryTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
