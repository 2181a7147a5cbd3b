/*
 * Fills a horizontal strip with one tab view per page of a ViewPager's adapter and keeps the strip
 * in step with the pager through an internal page listener. Pager scrolls move the indicator and
 * the scroll position; a tap on a tab selects its page. Events also go on to an optional external
 * listener. The tab layout, even distribution and tab callback are read only while tabs are built,
 * so they must be set before setViewPager.
 */
package com.android.inputmethod.latin.kkuirearch.views;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tab titles above a ViewPager, one per page, that scrolls with the pager and draws a
 * sliding underline under the selected tab (see TabIndicatorStrip).
 * A custom tab layout shows its title in the TextView with id android.R.id.text1, or in the layout
 * itself when that is a TextView.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /** Gives the indicator color for a tab position. */
    public interface TabColorizer {
        int getColor(int position);
    }

    /** Called once for every tab view that is created, so the caller can find its extra views. */
    public interface TabViewCallback {
        void setTabView(View tabView, int position);
    }

    /**
     * Converted to pixels once with the screen density; at density 2 this is 48 px.
     */
    private static final int TITLE_OFFSET_DIPS = 24;
    private static final int TAB_VIEW_PADDING_DIPS = 16;
    private static final int TAB_VIEW_TEXT_SIZE_SP = 12;

    /**
     * How much of the previous tab stays visible when scrolling to a later tab.
     */
    private final int titleOffset;
    /**
     * 0 means tabs are built by createDefaultTabView.
     */
    private int tabViewLayoutId;
    private boolean distributeEvenly;

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private InternalViewPagerListener internalPageListener;
    private TabViewCallback tabViewCallback;

    /**
     * Holds the tab views and draws the indicator; its children's order is the page order.
     */
    private final TabIndicatorStrip tabStrip;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Lets the strip stretch to at least the scroll view's width, which even distribution
        // relies on.
        setFillViewport(true);
        titleOffset = (int) (TITLE_OFFSET_DIPS * getResources().getDisplayMetrics().density);
        tabStrip = new TabIndicatorStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setCustomTabView(int layoutResId) {
        tabViewLayoutId = layoutResId;
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setSelectedIndicatorColors(int... colors) {
        // Dropping any custom colorizer makes these colors take effect.
        tabStrip.colorizer = null;
        tabStrip.defaultColorizer.colors = colors;
        tabStrip.invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public void setTabViewCallBack(TabViewCallback callback) {
        tabViewCallback = callback;
    }

    public void setViewPager(ViewPager viewPager) {
        // Old tabs are removed first so calling this again never duplicates them.
        tabStrip.removeAllViews();
        if (this.viewPager != null && internalPageListener != null) {
            // The listener is detached from the previous pager so it no longer moves this strip.
            this.viewPager.removeOnPageChangeListener(internalPageListener);
        }
        internalPageListener = null;
        this.viewPager = viewPager;
        // A null pager leaves an empty strip with no listener.
        if (viewPager != null) {
            internalPageListener = new InternalViewPagerListener();
            viewPager.addOnPageChangeListener(internalPageListener);
            // Titles are read only here; later title changes need another setViewPager call.
            populateTabStrip();
        }
    }

    private TextView createDefaultTabView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_VIEW_TEXT_SIZE_SP);
        textView.setAllCaps(true);
        // 16 dp on each side; at density 2 that is 32 px.
        int padding = (int) (TAB_VIEW_PADDING_DIPS * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    private void populateTabStrip() {
        final PagerAdapter adapter = viewPager.getAdapter();
        final OnClickListener tabClickListener = new TabClickListener();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView;
            TextView tabTitleView = null;
            // A custom layout with no TextView text1 that is not itself a TextView gets no title.
            if (tabViewLayoutId != 0) {
                tabView = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip, false);
                View title = tabView.findViewById(android.R.id.text1);
                if (title instanceof TextView) {
                    tabTitleView = (TextView) title;
                } else if (tabView instanceof TextView) {
                    tabTitleView = (TextView) tabView;
                }
            } else {
                tabView = createDefaultTabView(getContext());
                tabTitleView = (TextView) tabView;
            }
            if (distributeEvenly) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                if (lp == null) {
                    lp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
                }
                // Width 0 with weight 1 for every tab asks for equal shares, e.g. three tabs in a
                // 360 px strip get 120 px each.
                lp.width = 0;
                lp.weight = 1;
                tabView.setLayoutParams(lp);
            }
            if (tabTitleView != null) {
                tabTitleView.setText(adapter.getPageTitle(i));
            }
            // One shared listener; it finds the page by the tab's index in the strip.
            tabView.setOnClickListener(tabClickListener);
            tabStrip.addView(tabView);
            // Called after the tab is added, so the callback sees it inside the strip.
            if (tabViewCallback != null) {
                tabViewCallback.setTabView(tabView, i);
            }
            // Marks the starting page, since onPageSelected has not fired for it.
            if (i == viewPager.getCurrentItem()) {
                tabView.setSelected(true);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (viewPager != null) {
            // Brings the current page's tab into view when the layout is shown.
            scrollToTab(viewPager.getCurrentItem(), 0);
        }
    }

    private void scrollToTab(int tabIndex, int positionOffset) {
        final int tabStripChildCount = tabStrip.getChildCount();
        // Guards positions the strip has no tab for, such as before tabs are built.
        if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
            return;
        }
        View selectedChild = tabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            int targetScrollX = selectedChild.getLeft() + positionOffset;
            // The first tab at rest stays flush left; any other target leaves titleOffset of room,
            // e.g. a tab at left 400 with density 2 scrolls to 352.
            if (tabIndex > 0 || positionOffset > 0) {
                // Leaves part of the previous tab in view.
                targetScrollX -= titleOffset;
            }
            // HorizontalScrollView clamps the value to its scroll range, so negative or too large
            // targets are safe to pass.
            scrollTo(targetScrollX, 0);
        }
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        /**
         * Kept so onPageSelected can tell a settled change from one that scrolling is already
         * animating.
         */
        private int scrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int tabStripChildCount = tabStrip.getChildCount();
            if (tabStripChildCount == 0 || position < 0 || position >= tabStripChildCount) {
                return;
            }
            tabStrip.setIndicatorPosition(position, positionOffset);
            View selectedTitle = tabStrip.getChildAt(position);
            // Scroll follows the swipe in proportion: halfway past a 200 px tab adds 100 px.
            int extraOffset = selectedTitle != null
                    ? (int) (positionOffset * selectedTitle.getWidth()) : 0;
            scrollToTab(position, extraOffset);
            if (pageChangeListener != null) {
                // Forwarded after the strip has moved, so the external listener sees the updated
                // strip.
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // While dragging or settling, onPageScrolled already moves the indicator; doing it
            // here too would make it jump.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.setIndicatorPosition(position, 0f);
                scrollToTab(position, 0);
            }
            // The selected state changes in every scroll state so only the new page's tab is
            // marked.
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                tabStrip.getChildAt(i).setSelected(position == i);
            }
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }
    }

    private class TabClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // Finds the clicked tab's index; a view not in the strip changes nothing.
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                if (v == tabStrip.getChildAt(i)) {
                    viewPager.setCurrentItem(i);
                    return;
                }
            }
        }
    }
}
