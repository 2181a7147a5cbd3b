/*
 * Draws one short horizontal line per page of a bound ViewPager, centred across the view, and
 * highlights the line of the page held in currentPage. setViewPager needs an adapter, takes over
 * the pager's page-change callback and reads its current page. After that, onPageSelected updates
 * currentPage and redraws, and all callbacks go on to the listener set with
 * setOnPageChangeListener. The pager page becomes a line index only at draw time, through getCount
 * and getShownPage, so switching setRemoveFirstAndLast needs only a redraw.
 */
package com.miriria.widget.pageindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A centred row of short lines, one per page, the current page's line highlighted. With
 * setRemoveFirstAndLast(true) the pager's first and last pages are the wrap-around copies of a
 * looping pager: they get no line, and page i is shown as line i - 1.
 */
public class LinePageIndicator extends View implements PageIndicator {
    private final Paint unselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float lineWidth;
    private final float gapWidth;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int currentPage;
    private boolean removeFirstAndLast;

    public LinePageIndicator(Context context) {
        this(context, null);
    }

    public LinePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Lines are 12 dp long with 4 dp gaps; at density 2 that is 24 px and 8 px.
        lineWidth = 12 * density;
        gapWidth = 4 * density;
        unselectedPaint.setColor(Color.LTGRAY);
        unselectedPaint.setStrokeWidth(2 * density);
        selectedPaint.setColor(Color.DKGRAY);
        selectedPaint.setStrokeWidth(2 * density);
    }

    public void setRemoveFirstAndLast(boolean remove) {
        removeFirstAndLast = remove;
        invalidate();
    }

    private int getCount() {
        int count = viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        // The two copies are dropped only when there are more than two pages; with 2 or fewer,
        // every page keeps its line.
        if (removeFirstAndLast && count > 2) {
            count -= 2;
        }
        return count;
    }

    private int getShownPage() {
        int count = getCount();
        if (count == 0) {
            return 0;
        }
        int page = currentPage;
        if (removeFirstAndLast && viewPager.getAdapter().getCount() > 2) {
            page = (currentPage - 1 + count) % count;
        }
        return Math.min(Math.max(page, 0), count - 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0) {
            return;
        }
        // This is the total row width. For example, 3 lines of 24 px with 8 px gaps make 88 px, so
        // on a 200 px view the row starts at x 56.
        float total = count * lineWidth + (count - 1) * gapWidth;
        float startX = (getWidth() - total) / 2f;
        // This is the vertical centre of the area inside the padding.
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        int shown = getShownPage();
        for (int i = 0; i < count; i++) {
            float x = startX + i * (lineWidth + gapWidth);
            canvas.drawLine(x, y, x + lineWidth, y, i == shown ? selectedPaint : unselectedPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is four stroke widths plus padding; a 4 px stroke gives 16 px.
        int height = getPaddingTop() + getPaddingBottom() + (int) (selectedPaint.getStrokeWidth() * 4);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Binding the same pager again does nothing.
        if (viewPager == view) {
            return;
        }
        if (viewPager != null) {
            // Unhooks the old pager so it stops calling this view.
            viewPager.setOnPageChangeListener(null);
        }
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        viewPager = view;
        viewPager.setOnPageChangeListener(this);
        currentPage = view.getCurrentItem();
        invalidate();
    }

    @Override
    public void setCurrentItem(int item) {
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        viewPager.setCurrentItem(item);
        // Stores the raw pager page; getShownPage maps it to a line only when drawing.
        currentPage = item;
        invalidate();
    }

    @Override
    public void notifyDataSetChanged() {
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Scroll progress is only passed on; the highlight moves on selection.
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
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
