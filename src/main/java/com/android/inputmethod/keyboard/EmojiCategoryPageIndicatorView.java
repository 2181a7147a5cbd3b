/*
 * Draws a bar along the top of the view marking the current position among emoji category pages,
 * updated through setPageState.
 */
package com.android.inputmethod.keyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.brinefen.keyboard.R;

public class EmojiCategoryPageIndicatorView extends LinearLayout {
    /**
     * Fraction of the view height, measured from the top, that the bar covers.
     */
    private static final float INDICATOR_HEIGHT = 0.66f;
    private final Paint paint = new Paint();
    private int pageCount = 0;
    private int currentPage = 0;
    private float pageOffset = 0.0f;

    public EmojiCategoryPageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(context.getResources().getColor(
                R.color.emoji_category_page_id_view_foreground));
    }

    public final void setPageState(int pageCount, int currentPage, float pageOffset) {
        this.pageCount = pageCount;
        this.currentPage = currentPage;
        this.pageOffset = pageOffset;
        invalidate();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // With no pages or a single page, nothing visible is drawn.
        if (pageCount <= 1) {
            canvas.drawColor(0x00000000);
        } else {
            final float height = getHeight();
            final float indicatorWidth = getWidth() / (float) pageCount;
            // Each page gets an equal share of the width, and the bar slides by the fractional
            // offset. Example: width 600, 4 pages, page 1 and offset 0.5 give a bar 150 wide from
            // 225 to 375.
            final float left = currentPage * indicatorWidth + pageOffset * indicatorWidth;
            canvas.drawRect(left, 0.0f, left + indicatorWidth, height * INDICATOR_HEIGHT, paint);
        }
    }
}
