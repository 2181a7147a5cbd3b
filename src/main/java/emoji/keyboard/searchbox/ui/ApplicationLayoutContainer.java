/*
 * Sets up a two-row grid of application suggestions whose column count comes from a resource, and
 * wires its show-more control to the inherited listener.
 */
package emoji.keyboard.searchbox.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.brinefen.keyboard.R;

public class ApplicationLayoutContainer extends LinearLayoutContainer {
    public ApplicationLayoutContainer(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public final void setupViews() {
        this.columnCount = getResources().getInteger(R.integer.suggestion_application_grid_view_column_number);
        this.rowCount = 2;
        // Caps how many items are shown; for example, 4 columns times 2 rows allows 8 items.
        this.maxItemCount = this.columnCount * this.rowCount;
        this.suggestionsView = (SuggestionListView) findViewById(R.id.applications_view);
        this.showMoreView = findViewById(R.id.applications_show_more_container);
        this.showMoreView.setOnClickListener(this.showMoreListener);
    }
}
