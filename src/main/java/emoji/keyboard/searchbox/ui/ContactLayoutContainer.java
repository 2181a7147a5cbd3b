/*
 * Wires the contact list and its show-more control; unlike the application container, it sets no
 * column, row or item limit here.
 */
package emoji.keyboard.searchbox.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.brinefen.keyboard.R;

public class ContactLayoutContainer extends LinearLayoutContainer {
    public ContactLayoutContainer(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public final void setupViews() {
        this.suggestionsView = (SuggestionListView) findViewById(R.id.contacts_view);
        this.showMoreView = findViewById(R.id.contacts_show_more_container);
        this.showMoreView.setOnClickListener(this.showMoreListener);
    }
}
