package com.miriria.widget.pageindicator;

import android.support.v4.view.ViewPager;

/** An indicator of the pages of a ViewPager. It takes over the pager's page-change callback. */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
    void setViewPager(ViewPager view);

    void setCurrentItem(int item);

    /** Gets the pager's page changes once the indicator has taken them over. */
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    void notifyDataSetChanged();
}
