/*
 * Fills its bounds with grey and white squares of a fixed pixel size, grey at the top-left; the
 * alpha and colour filter go to both paints alike.
 */
package com.brinefen.keyboard.Util;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Grey and white checkerboard in square cells of the given size in pixels, drawn inside the
 * bounds. ColorPanelView shows it behind a translucent colour.
 */
public class CheckerboardDrawable extends Drawable {
    private final int cellSize;
    private final Paint whitePaint = new Paint();
    private final Paint greyPaint = new Paint();

    public CheckerboardDrawable(int cellSize) {
        // A size below 1 becomes 1, so both drawing loops always advance.
        this.cellSize = Math.max(1, cellSize);
        whitePaint.setColor(0xffffffff);
        greyPaint.setColor(0xffcbcbcb);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        canvas.save();
        // Cells on the right and bottom edges may reach past the bounds; the clip cuts them off,
        // and save/restore keeps that clip from affecting later drawing on the canvas.
        canvas.clipRect(bounds);
        boolean greyRow = true;
        for (int top = bounds.top; top < bounds.bottom; top += cellSize) {
            boolean grey = greyRow;
            for (int left = bounds.left; left < bounds.right; left += cellSize) {
                canvas.drawRect(left, top, left + cellSize, top + cellSize, grey ? greyPaint : whitePaint);
                grey = !grey;
            }
            // Each row starts with the opposite colour to the row above, so with a cell size of 10
            // the cell at (10,10) is grey like the one at (0,0).
            greyRow = !greyRow;
        }
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        whitePaint.setAlpha(alpha);
        greyPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        whitePaint.setColorFilter(colorFilter);
        greyPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }
}
