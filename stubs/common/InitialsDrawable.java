// Stand-in for the caller-ID SDK, which no registry serves: a round or square tile with initials.
package common;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class InitialsDrawable extends Drawable {
    private final String text;
    private final Builder builder;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private InitialsDrawable(Builder builder, String text, int color) {
        this.builder = builder;
        this.text = text;
        textPaint.setColor(builder.textColor);
        textPaint.setTextSize(builder.fontSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        fillPaint.setColor(color);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        int width = -1;
        int height = -1;
        int textColor = 0xffffffff;
        int fontSize = 32;
        boolean round;

        public Builder beginConfig() {
            return this;
        }

        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public Builder height(int height) {
            this.height = height;
            return this;
        }

        public Builder textColor(int color) {
            textColor = color;
            return this;
        }

        public Builder fontSize(int size) {
            fontSize = size;
            return this;
        }

        public Builder endConfig() {
            return this;
        }

        public Builder round() {
            round = true;
            return this;
        }

        public InitialsDrawable build(String text) {
            return new InitialsDrawable(this, text, 0xff9e9e9e);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return builder.width;
    }

    @Override
    public int getIntrinsicHeight() {
        return builder.height;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect r = getBounds();
        if (builder.round) {
            canvas.drawOval(r.left, r.top, r.right, r.bottom, fillPaint);
        } else {
            canvas.drawRect(r, fillPaint);
        }
        float y = r.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text, r.exactCenterX(), y, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        fillPaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        fillPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
