/*
 * A horizontally scrolling row of tab views, one per adapter page, with a coloured bar drawn under
 * the selected tab. setViewPager needs a pager with an adapter, becomes its page-change listener
 * and builds the tabs through notifyDataSetChanged. That method rebuilds every tab from scratch,
 * and the colour, size and icon setters all trigger it. Selection flows both ways through
 * setCurrentItem: a tab click moves the pager, and the pager's onPageSelected calls setCurrentItem
 * to mark the tab, scroll it to the centre and redraw the bar. Subclasses shape the tabs through
 * createTab and createTabLayoutParams.
 */
package com.miriria.widget.pageindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs for the pages of a ViewPager, the selected one underlined. Tabs show the page
 * titles, or only the icons once setUseIconIndicator(true) is called.
 */
public class TabPageIndicator extends HorizontalScrollView implements PageIndicator {

    public interface OnTabReselectedListener {
        void onTabReselected(int position);
    }

    /**
     * Holds the tab views in page order, so child i is page i; setCurrentItem and dispatchDraw
     * rely on that.
     */
    protected final LinearLayout tabLayout;
    protected ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private OnTabReselectedListener tabReselectedListener;
    /**
     * This is the tab the bar is drawn under; dispatchDraw skips values outside the tabs.
     */
    private int selectedIndex;
    private boolean useIconIndicator;
    private int tabTitleColor = Color.WHITE;
    /**
     * The title size is in sp.
     */
    private int tabTitleSize = 14;
    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;
    private final int tabPadding;

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill viewport stretches the row to the view's width when the tabs are narrower than it.
        setFillViewport(true);
        tabLayout = new LinearLayout(context);
        addView(tabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        indicatorPaint.setColor(Color.WHITE);
        float density = getResources().getDisplayMetrics().density;
        // The bar is 3 dp tall and the tab padding is 12 dp; at density 2 that is 6 px and 24 px.
        indicatorHeight = (int) (3 * density);
        tabPadding = (int) (12 * density);
    }

    public void setIndicatorColor(int color) {
        indicatorPaint.setColor(color);
        // Only the bar uses this paint, so a redraw is enough and no rebuild is needed.
        invalidate();
    }

    public void setTabTitleColor(int color) {
        tabTitleColor = color;
        // Colours are set on the tab views when they are built, so a rebuild is needed to apply a
        // new one.
        notifyDataSetChanged();
    }

    public void setTabTitleSize(int sizeSp) {
        tabTitleSize = sizeSp;
        notifyDataSetChanged();
    }

    public void setUseIconIndicator(boolean useIcon) {
        useIconIndicator = useIcon;
        notifyDataSetChanged();
    }

    public void setOnTabReselectedListener(OnTabReselectedListener listener) {
        tabReselectedListener = listener;
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void setViewPager(ViewPager view) {
        if (viewPager == view) {
            return;
        }
        if (viewPager != null) {
            viewPager.setOnPageChangeListener(null);
        }
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        viewPager = view;
        // The tabs are built right after binding, and the pager's current page is selected.
        view.setOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        // The tabs are cleared even when no adapter is bound, so no stale tabs stay.
        tabLayout.removeAllViews();
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            // Copied into a final variable so each click listener keeps its own page.
            final int index = i;
            View tab = createTab(adapter, i);
            tab.setFocusable(true);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int oldSelected = viewPager.getCurrentItem();
                    viewPager.setCurrentItem(index);
                    // Reselection compares with the page before the move; clicking tab 2 while on
                    // page 2 reports a reselection of 2.
                    if (oldSelected == index && tabReselectedListener != null) {
                        tabReselectedListener.onTabReselected(index);
                    }
                }
            });
            tabLayout.addView(tab, createTabLayoutParams());
        }
        if (selectedIndex >= count) {
            // Keeps the bar index within the new tabs until setCurrentItem below resets it from
            // the pager.
            selectedIndex = count - 1;
        }
        // Reselects the pager's page, never below 0, which also marks its tab and scrolls to it.
        setCurrentItem(Math.max(viewPager.getCurrentItem(), 0));
        requestLayout();
    }

    protected LinearLayout.LayoutParams createTabLayoutParams() {
        // Base tabs take their natural width, so many tabs overflow and the row scrolls.
        return new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }

    /** An icon tab when icons are used and the page has one, otherwise a title tab. */
    protected View createTab(PagerAdapter adapter, int index) {
        // Icon tabs are used only when icons are on and the adapter gives them; a drawable wins
        // over a resource id, and id 0 means no icon.
        if (useIconIndicator && adapter instanceof IconPagerAdapter) {
            Drawable icon = null;
            if (adapter instanceof IconPagerDrawableAdapter) {
                icon = ((IconPagerDrawableAdapter) adapter).getIconDrawable(index);
            }
            int iconRes = ((IconPagerAdapter) adapter).getIconResId(index);
            if (icon != null || iconRes != 0) {
                ImageView iconView = new ImageView(getContext());
                if (icon != null) {
                    iconView.setImageDrawable(icon);
                } else {
                    iconView.setImageResource(iconRes);
                }
                iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                iconView.setPadding(tabPadding, tabPadding / 2, tabPadding, tabPadding / 2);
                return iconView;
            }
        }
        // A title tab; a null page title shows as empty text.
        TextView titleView = new TextView(getContext());
        CharSequence title = adapter.getPageTitle(index);
        titleView.setText(title == null ? "" : title);
        titleView.setTextColor(tabTitleColor);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, tabTitleSize);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine(true);
        titleView.setPadding(tabPadding, tabPadding / 2, tabPadding, tabPadding / 2);
        // As the library does, a page's icon stands beside its title.
        Drawable sideIcon = adapter instanceof IconPagerDrawableAdapter
                ? ((IconPagerDrawableAdapter) adapter).getIconDrawable(index) : null;
        // A drawable beside the title wins over a resource id; with neither, no icon is shown.
        if (sideIcon != null) {
            titleView.setCompoundDrawablesWithIntrinsicBounds(sideIcon, null, null, null);
        } else if (adapter instanceof IconPagerAdapter && ((IconPagerAdapter) adapter).getIconResId(index) != 0) {
            titleView.setCompoundDrawablesWithIntrinsicBounds(((IconPagerAdapter) adapter).getIconResId(index), 0, 0, 0);
        }
        return titleView;
    }

    @Override
    public void setCurrentItem(int item) {
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        selectedIndex = item;
        // The pager is moved only when it differs, so a call coming from onPageSelected does not
        // set it again.
        if (viewPager.getCurrentItem() != item) {
            viewPager.setCurrentItem(item);
        }
        int count = tabLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            // Only the matching tab gets the selected state; the others are cleared.
            tabLayout.getChildAt(i).setSelected(i == item);
        }
        if (item >= 0 && item < count) {
            final View tab = tabLayout.getChildAt(item);
            // Posted so the scroll uses tab positions after the layout that a rebuild has just
            // requested.
            post(new Runnable() {
                @Override
                public void run() {
                    // Centres the tab. For example, left 300 and width 100 in a 400 px view scroll
                    // to 300 minus 150, which is 150.
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            });
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // No bar is drawn before the tabs exist or when the index is past them.
        if (selectedIndex < 0 || selectedIndex >= tabLayout.getChildCount()) {
            return;
        }
        View tab = tabLayout.getChildAt(selectedIndex);
        int bottom = tabLayout.getBottom();
        // Tab bounds are relative to tabLayout, so its left edge is added; the bar sits on the
        // row's bottom edge and is indicatorHeight tall.
        canvas.drawRect(tabLayout.getLeft() + tab.getLeft(), bottom - indicatorHeight,
                tabLayout.getLeft() + tab.getRight(), bottom, indicatorPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Syncs the tab marks and the scroll before telling the outside listener.
        setCurrentItem(position);
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
