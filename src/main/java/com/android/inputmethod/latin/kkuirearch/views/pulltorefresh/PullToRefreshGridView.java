/*
 * Wraps a GridView in the pull-to-refresh base and reports when the grid rests at its top or its
 * end. Both checks treat an empty grid as ready, and otherwise compare the edge child with the
 * grid's padding.
 */
package com.android.inputmethod.latin.kkuirearch.views.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * A GridView that can be pulled at its top and its end. The grid takes the layout's attributes
 * (columns, spacing...).
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

    public PullToRefreshGridView(Context context) {
        super(context);
    }

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public GridView createRefreshableView(Context context, AttributeSet attrs) {
        return new GridView(context, attrs);
    }

    @Override
    public boolean isReadyForPullDown() {
        GridView grid = getRefreshableView();
        // An empty grid has no child to measure, so it counts as at the top.
        if (grid.getCount() == 0) {
            return true;
        }
        View first = grid.getChildAt(0);
        // With top padding 8, a first child at top 8 is ready; one at top 3 is partly scrolled
        // off.
        return grid.getFirstVisiblePosition() == 0 && first != null
                && first.getTop() >= grid.getPaddingTop();
    }

    @Override
    public boolean isReadyForPullUp() {
        GridView grid = getRefreshableView();
        int count = grid.getCount();
        if (count == 0) {
            return true;
        }
        View last = grid.getChildAt(grid.getChildCount() - 1);
        // A grid 800 high with bottom padding 10 is ready only when its last item is visible and
        // ends at 790 or above.
        return grid.getLastVisiblePosition() == count - 1 && last != null
                && last.getBottom() <= grid.getHeight() - grid.getPaddingBottom();
    }
}
