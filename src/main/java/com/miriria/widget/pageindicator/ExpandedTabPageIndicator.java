/*
 * Changes TabPageIndicator so every tab takes an equal share of the row's width. When the adapter
 * implements the nested IconPagerAdapter and returns a drawable, that drawable is shown instead of
 * the parent's tab. notifyDataSetChanged makes the tab row span the full width before the parent
 * rebuilds the tabs, so the weighted tabs have width to share.
 */
package com.miriria.widget.pageindicator;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/** A TabPageIndicator whose tabs share the whole width, each showing the page's icon. */
public class ExpandedTabPageIndicator extends TabPageIndicator {

    /**
     * createTab here checks this nested interface, which returns drawables, not the package's
     * IconPagerAdapter with resource ids.
     */
    public interface IconPagerAdapter {
        Drawable getIcon(int index);

        int getCount();
    }

    public ExpandedTabPageIndicator(Context context) {
        super(context);
    }

    public ExpandedTabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected LinearLayout.LayoutParams createTabLayoutParams() {
        // Width 0 with weight 1 splits the row evenly; with 4 tabs, each takes a quarter.
        return new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
    }

    @Override
    protected View createTab(PagerAdapter adapter, int index) {
        if (adapter instanceof IconPagerAdapter) {
            Drawable icon = ((IconPagerAdapter) adapter).getIcon(index);
            // A null drawable falls back to the parent's tab, which is a title or a resource icon.
            if (icon != null) {
                ImageView iconView = new ImageView(getContext());
                iconView.setImageDrawable(icon);
                iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                // Padding is 6 dp on every side; at density 2 that is 12 px.
                int padding = (int) (6 * getResources().getDisplayMetrics().density);
                iconView.setPadding(padding, padding, padding, padding);
                return iconView;
            }
        }
        return super.createTab(adapter, index);
    }

    @Override
    public void notifyDataSetChanged() {
        // The row is set to fill the scroll view before the tabs are rebuilt, so the weighted tabs
        // stretch across the whole width instead of wrapping their content.
        tabLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        super.notifyDataSetChanged();
    }
}
