/*
 * Draws a color swatch in three layers: a border filling the padded area, a checkerboard inset by
 * one pixel, and the current color over that same inset area, so translucent colors show the
 * checkerboard through. onSizeChanged builds both rectangles and the checkerboard, and onDraw
 * relies on them. The setters store the new value and invalidate the view to trigger a redraw.
 */
package com.brinefen.keyboard.Util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ColorPanelView extends View {
    private CheckerboardDrawable checkerboard;
    /**
     * The 0xff alpha byte makes the default border opaque.
     */
    private int borderColor = 0xff6E6E6E;
    private RectF innerRect;
    private Paint borderPaint;
    private Paint fillPaint;
    private RectF outerRect;
    private int color = 0xff000000;

    /**
     * Static, so it is shared by all instances, and each construction overwrites it with its own
     * context's density.
     */
    private static float density = 1f;

    public ColorPanelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPanelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    private void initPaints() {
        borderPaint = new Paint();
        fillPaint = new Paint();
        density = getContext().getResources().getDisplayMetrics().density;
    }

    private void updateBounds() {
        // Insetting by 1 px leaves the border paint visible as a one-pixel frame. With a 100x50
        // size and no padding, outer is 0,0,100,50 and inner is 1,1,99,49.
        innerRect = new RectF(outerRect.left + 1,
                outerRect.top + 1,
                outerRect.right - 1,
                outerRect.bottom - 1);
        // Squares are 5 dp converted to pixels and truncated, so a density of 2.75 gives 13 px.
        checkerboard = new CheckerboardDrawable((int) (5 * density));
        checkerboard.setBounds(Math.round(innerRect.left), Math.round(innerRect.top),
                Math.round(innerRect.right), Math.round(innerRect.bottom));
    }

    public int getBorderColor() {
        return borderColor;
    }

    public int getColor() {
        return color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF rect = innerRect;

        borderPaint.setColor(borderColor);
        canvas.drawRect(outerRect, borderPaint);

        if (checkerboard != null) {
            checkerboard.draw(canvas);
        }

        // The fill is drawn last, over the checkerboard, so only the fill color's alpha lets the
        // pattern show through.
        fillPaint.setColor(color);
        canvas.drawRect(rect, fillPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec sizes whatever the measure mode, so the view fills whatever space it is
        // offered.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        outerRect = new RectF();
        outerRect.left = getPaddingLeft();
        outerRect.right = w - getPaddingRight();
        outerRect.top = getPaddingTop();
        outerRect.bottom = h - getPaddingBottom();

        updateBounds();
    }

    public void setBorderColor(int color) {
        borderColor = color;
        invalidate();
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }
}
