/*
 * Draws a sliding underline beneath a row of tab children and moves and recolors it as a pager
 * scroll reports progress. A caller passes the position and fractional offset to
 * setIndicatorPosition, which stores them and invalidates the view. onDraw then reads both values
 * and takes colors from the assigned colorizer, or from the one-color default palette when none is
 * set. It interpolates the underline's edges and color between the current child and the next one.
 * A border line is painted under the full width, using the theme foreground at low alpha.
 */
package com.android.inputmethod.latin.kkuirearch.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

final class TabIndicatorStrip extends LinearLayout {

    private final int indicatorThickness;

    private final Paint indicatorPaint;

    private final Paint bottomBorderPaint;

    private final int bottomBorderThickness;

    SlidingTabLayout.TabColorizer colorizer;

    private final int borderColor;
    final TabColorPalette defaultColorizer;
    private int selectedPosition;
    private float positionOffset;

    TabIndicatorStrip(Context context) {
        super(context, null);
        setWillNotDraw(false);
        final float density = getResources().getDisplayMetrics().density;
        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorForeground,
                outValue, true);
        final int themeForegroundColor = outValue.data;
        // The border uses the theme foreground's RGB with alpha 255 * 0.15 = 38.25, which is
        // truncated to 38.
        borderColor = Color.argb((int) (255 * 0.15f), Color.red(themeForegroundColor),
                Color.green(themeForegroundColor), Color.blue(themeForegroundColor));
        defaultColorizer = new TabColorPalette();
        defaultColorizer.colors = new int[]{0xff33b5e5};
        // Multiplying by zero gives 0 px at any density, so the border rectangle drawn in onDraw
        // has no height.
        bottomBorderThickness = (int) (0.0f * density);
        bottomBorderPaint = new Paint();
        bottomBorderPaint.setColor(borderColor);
        // Three density-independent pixels; at density 2.0 the indicator is 6 px tall.
        indicatorThickness = (int) (density * 3.0f);
        indicatorPaint = new Paint();
    }

    final void setIndicatorPosition(int position, float positionOffset) {
        selectedPosition = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        final int height = getHeight();
        final int childCount = getChildCount();
        final SlidingTabLayout.TabColorizer colorizer = this.colorizer != null
                ? this.colorizer : defaultColorizer;

        if (childCount > 0) {
            // selectedPosition must index an existing child, otherwise getChildAt yields null
            // here.
            View selectedTitle = getChildAt(selectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            int color = colorizer.getColor(selectedPosition);

            // Blending runs only mid-scroll and only when a next child exists; at offset 0 the
            // underline sits exactly under the selected child.
            if (positionOffset > 0f && selectedPosition < (getChildCount() - 1)) {
                int nextColor = colorizer.getColor(selectedPosition + 1);
                if (color != nextColor) {
                    // blend the current color towards the next one by the scroll offset
                    float inverseRatio = 1.0f - positionOffset;
                    // The result is opaque. For red going from 0 to 255 at offset 0.25, 0.25 * 255
                    // + 0.75 * 0 = 63.75, which is cast to 63.
                    color = Color.rgb(
                            (int) (Color.red(nextColor) * positionOffset + Color.red(color) * inverseRatio),
                            (int) (Color.green(nextColor) * positionOffset + Color.green(color) * inverseRatio),
                            (int) (Color.blue(nextColor) * positionOffset + Color.blue(color) * inverseRatio));
                }
                View nextTitle = getChildAt(selectedPosition + 1);
                // The edges slide linearly: a current left of 0 and a next left of 100 at offset
                // 0.5 give 50.
                left = (int) (positionOffset * nextTitle.getLeft()
                        + (1.0f - positionOffset) * left);
                right = (int) (positionOffset * nextTitle.getRight()
                        + (1.0f - positionOffset) * right);
            }
            indicatorPaint.setColor(color);
            canvas.drawRect(left, height - indicatorThickness, right, height, indicatorPaint);
        }
        canvas.drawRect(0, height - bottomBorderThickness, getWidth(), height, bottomBorderPaint);
    }

    static final class TabColorPalette implements SlidingTabLayout.TabColorizer {

        int[] colors;

        @Override
        public final int getColor(int position) {
            // Modulo wraps positions onto the palette, so with one color every tab gets that
            // color.
            return colors[position % colors.length];
        }
    }
}
