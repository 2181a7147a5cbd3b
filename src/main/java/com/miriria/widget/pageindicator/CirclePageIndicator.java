/*
 * Draws one outlined dot per page of a bound ViewPager, centred across the view's width, and fills
 * the dot at currentPage. setViewPager must run first: it needs the pager to have an adapter,
 * makes this view the pager's page-change listener and reads the pager's current page. After that,
 * onPageSelected keeps currentPage in step and redraws. Every callback is passed on to the
 * listener set with setOnPageChangeListener, since the pager's own callback slot is taken.
 */
package com.miriria.widget.pageindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/** A centred row of dots, one per page, the current page's dot filled. */
public class CirclePageIndicator extends View implements PageIndicator {
    private final Paint pageFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int currentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Dots have a radius of 3 dp; at density 2 that is 6 px.
        radius = 3 * density;
        pageFillPaint.setStyle(Paint.Style.FILL);
        // The page fill is transparent, so unselected dots show only their gray outline.
        pageFillPaint.setColor(Color.TRANSPARENT);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.LTGRAY);
        strokePaint.setStrokeWidth(density);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.GRAY);
    }

    private int getCount() {
        // No pager, or no adapter, counts as zero pages, and then nothing is drawn.
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0) {
            return;
        }
        // Centres are three radii apart. For example, radius 6 px and 4 pages give spacing 18 and
        // width 54; on a 200 px view startX is 73, so the centres fall at 73, 91, 109 and 127.
        float spacing = radius * 3;
        float width = spacing * (count - 1);
        float startX = (getWidth() - width) / 2f;
        // This is the vertical centre of the area inside the top and bottom padding.
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            float cx = startX + i * spacing;
            canvas.drawCircle(cx, cy, radius, pageFillPaint);
            canvas.drawCircle(cx, cy, radius, strokePaint);
        }
        // The filled dot is drawn last, so it covers the outline of the current page's dot.
        canvas.drawCircle(startX + currentPage * spacing, cy, radius, fillPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height fits one dot, its stroke and one spare pixel, plus padding. For example, radius 6
        // and stroke 2 give 15 px. Width takes whatever the parent offers.
        int height = getPaddingTop() + getPaddingBottom() + (int) (radius * 2 + strokePaint.getStrokeWidth() + 1);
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
        // Moves the pager and sets the dot at once rather than waiting for onPageSelected.
        viewPager.setCurrentItem(item);
        currentPage = item;
        invalidate();
    }

    @Override
    public void notifyDataSetChanged() {
        // This only redraws, because the page count is read from the adapter on each draw.
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Scroll progress is only passed on; the dot jumps on selection, not during a swipe.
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
