/*
 * Makes a drawable that paints a bitmap as a circle. The constructor reads the bitmap's size at
 * the screen density and sets up a shader matrix that scales and centres the bitmap on a square of
 * side width. draw() then paints an oval over the current bounds using that shader. The reported
 * intrinsic size is width by width.
 */
package com.yahoo.search.yhssdk.ui.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public final class CircleBitmapDrawable extends Drawable {

    private Paint paint;
    private BitmapShader shader;
    private Bitmap bitmap;
    private Matrix matrix;
    private int width;
    private int height;
    private int density;

    public CircleBitmapDrawable(Resources resources, Bitmap bitmap) {
        paint = new Paint();
        matrix = new Matrix();
        density = resources.getDisplayMetrics().densityDpi;
        width = bitmap.getScaledWidth(density);
        height = bitmap.getScaledHeight(density);
        this.bitmap = bitmap;
        paint.setAntiAlias(true);
        paint.setDither(true);
        // CLAMP repeats the bitmap's edge pixels wherever the shape reaches past the bitmap, so no
        // tiled copy appears there.
        shader =
                new BitmapShader(this.bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        float scale = 1;
        if (width > height) {
            // Only a wide bitmap is scaled, by width/height; for example 200x100 gives 2.
            scale = (float) width / (float) height;
        }
        matrix.setScale(scale, scale);
        if (width >= height) {
            // Shifts left by half the extra width before scaling, so the middle columns are used;
            // for 200x100, x=50..150 maps to 0..200 and rows 0..100 map to 0..200.
            matrix.preTranslate((height - width) / 2f, 0);
        } else {
            // A tall bitmap is not scaled, only shifted; for 100x200, rows 50..150 land on 0..100,
            // keeping the vertical middle.
            matrix.preTranslate(0, (width - height) / 2f);
        }
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
    }

    @Override
    public void draw(Canvas canvas) {
        RectF rect = new RectF(getBounds());
        // The oval fills the bounds, so bounds that are not square give an ellipse.
        canvas.drawOval(rect, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    // The drawable is a square crop, so its height matches its width.
    @Override
    public int getIntrinsicHeight() {
        return width;
    }

    @Override
    public int getOpacity() {
        // Everything outside the oval stays transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
