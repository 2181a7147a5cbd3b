/*
 * Base for suggestion sections. Subclasses find their grid and show-more button in setupViews,
 * which runs once inflation ends, and the grid then gets columnCount columns.
 */
package emoji.keyboard.searchbox.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A suggestion section: a grid of at most maxItemCount suggestions and a "show more" button that
 * lifts the limit.
 */
public abstract class LinearLayoutContainer extends LinearLayout {

    protected int columnCount = 1;
    protected int rowCount;
    protected int maxItemCount;
    protected SuggestionListView suggestionsView;
    protected View showMoreView;
    /**
     * Raising maxItemCount to Integer.MAX_VALUE lifts the cap, hiding the button prevents a second
     * click, and requestLayout makes the grid lay out again under the new limit. showMoreView must
     * already be set by setupViews.
     */
    protected View.OnClickListener showMoreListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            maxItemCount = Integer.MAX_VALUE;
            showMoreView.setVisibility(View.GONE);
            if (suggestionsView != null) {
                suggestionsView.requestLayout();
            }
        }
    };

    public LinearLayoutContainer(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setupViews();
        if (suggestionsView != null) {
            suggestionsView.setNumColumns(columnCount);
        }
    }

    public abstract void setupViews();
}
