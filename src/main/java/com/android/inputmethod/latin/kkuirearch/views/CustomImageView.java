/*
 * An ImageView that, while custom settings are enabled, draws the image itself through a
 * BitmapShader. The shape comes from the shape attribute: a circle with an optional border, a
 * stretched round rect, a centre-cropped round rect, or a view-sized overlay bitmap. Every image
 * setter converts the new image into sourceBitmap and calls updateShader, which builds the shader,
 * sizes the shape from the view bounds and sets the shader matrix. onDraw only draws with those
 * prepared paints and shapes. With custom settings disabled, drawing, scale type and view bounds
 * fall back to plain ImageView behaviour.
 */
package com.android.inputmethod.latin.kkuirearch.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.inputmethod.latin.kkuirearch.utils.Utils;

import emoji.keyboard.emoticonkeyboard.R;

public class CustomImageView extends ImageView {
    /**
     * ARGB_8888 keeps the alpha channel, so drawables converted by toBitmap keep their transparency.
     */
    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
    /**
     * This is set at the end of the constructor. Until then, updateShader, when custom settings
     * are on, only sets pendingUpdate instead of building anything.
     */
    private boolean viewReady;
    private boolean pendingUpdate;
    //custom
    private static final int SHAPE_CIRCLE = 0;//default
    /**
     * The shape codes are compared with the value read from styled attribute index 2. An unknown
     * value draws nothing in onDraw.
     */
    private static final int SHAPE_ROUNDRECT = 1;
    private static final int SHAPE_OVERLAY = 2;
    // round rect with the image center-cropped
    private static final int SHAPE_CROP_ROUNDRECT = 3;
    private int shapeType;
    /**
     * The corner radius in pixels is used by both round-rect shapes. It is read from attribute
     * index 1 and defaults to 1 pixel.
     */
    private int cornerRadius;
    private Bitmap overlayBitmap;
    private Rect bitmapRect = new Rect();
    /**
     * This marks that no overlay resource was given. The overlay shape then draws nothing, because
     * overlayBitmap stays null.
     */
    private static final int DEFAULT_OVERLAY_ID = -1;
    private int overlayResId;
    private RectF roundRect = new RectF();
    //default
    private ScaleType scaleType = ScaleType.FIT_CENTER;
    private final RectF borderRect = new RectF();
    private final RectF viewRect = new RectF();
    private final Matrix shaderMatrix = new Matrix();
    private final Paint imagePaint = new Paint();
    private final Paint borderPaint = new Paint();
    private int borderColor = 0xff000000;
    private int borderWidth = 0;
    private Bitmap sourceBitmap;
    private BitmapShader shader;
    private int imageWidth;
    private int imageHeight;
    /**
     * The radius of the image circle is half the shorter side of borderRect. It is only drawn for
     * the circle shape.
     */
    private float circleRadius;
    private float borderRadius;
    private ColorFilter colorFilter;
    /**
     * When true, the image circle fills the whole view under the border ring. When false, it is
     * inset by borderWidth on every side.
     */
    private boolean borderOverlay;
    /**
     * This defaults to on. When off, onDraw defers to ImageView and updateShader returns at once.
     */
    private boolean customSettingEnabled = true;

    public CustomImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The attributes are read by index within the CustomImageView styleable: 0 is the overlay
        // resource, 1 the corner radius and 2 the shape.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomImageView, defStyle, 0);

        shapeType = typedArray.getInt(2, SHAPE_CIRCLE);
        cornerRadius = typedArray.getDimensionPixelSize(1, 1);
        overlayResId = typedArray.getResourceId(0, DEFAULT_OVERLAY_ID);

        // The circle and the centre-cropped round rect report CENTER_CROP, while the other shapes
        // keep FIT_CENTER. This becomes the only type setScaleType accepts while custom settings
        // are on.
        if (shapeType == SHAPE_CROP_ROUNDRECT || shapeType == SHAPE_CIRCLE) {
            scaleType = ScaleType.CENTER_CROP;
        }

        typedArray.recycle();
        // The chosen type is passed to ImageView so that its own state matches what getScaleType
        // reports.
        super.setScaleType(scaleType);
        viewReady = true;
        // This applies a shader update that was requested while viewReady was still false.
        if (pendingUpdate) {
            updateShader();
            pendingUpdate = false;
        }
    }

    /**
     * This only redraws and does not rebuild the shader. Turning custom settings back on therefore
     * draws with whatever updateShader last prepared.
     */
    public void setEnableCustomSetting(boolean customSettingEnabled) {
        this.customSettingEnabled = customSettingEnabled;
        invalidate();
    }

    @Override
    public ScaleType getScaleType() {
        if (customSettingEnabled) {
            return scaleType;
        } else {
            return super.getScaleType();
        }
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // It accepts the scale type chosen in the constructor, or any type when custom settings
        // are off. Any other type throws.
        if ((scaleType == this.scaleType) || !customSettingEnabled) {
            super.setScaleType(scaleType);
        } else {
            throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
        }
    }

    @Override
    public void setAdjustViewBounds(boolean adjustViewBounds) {
        // It throws only when enabling while custom settings are on. Disabling always passes
        // through to ImageView.
        if (adjustViewBounds && customSettingEnabled) {
            throw new IllegalArgumentException("adjustViewBounds not supported.");
        } else {
            super.setAdjustViewBounds(adjustViewBounds);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (customSettingEnabled) {
            // Nothing is drawn without a drawable, even if sourceBitmap still holds an earlier
            // image.
            if (getDrawable() == null) {
                return;
            }
            switch (shapeType) {
                case SHAPE_CIRCLE:
                    // The centre uses integer division of the view size, so a 101-pixel-wide view
                    // centres at 50.
                    canvas.drawCircle(getWidth() / 2, getHeight() / 2, circleRadius, imagePaint);
                    // The border ring is drawn only for the circle shape. The round-rect shapes
                    // ignore borderWidth when drawing.
                    if (borderWidth != 0) {
                        canvas.drawCircle(getWidth() / 2, getHeight() / 2, borderRadius, borderPaint);
                    }
                    break;
                case SHAPE_ROUNDRECT:
                    canvas.drawRoundRect(roundRect, cornerRadius, cornerRadius, imagePaint);
                    break;
                case SHAPE_OVERLAY:
                    if (overlayBitmap != null) {
                        // The same view-sized rect is used as source and destination, so the
                        // overlay bitmap is drawn without scaling.
                        canvas.drawBitmap(overlayBitmap, bitmapRect, bitmapRect, imagePaint);
                    }
                    break;
                case SHAPE_CROP_ROUNDRECT:
                    canvas.drawRoundRect(roundRect, cornerRadius, cornerRadius, imagePaint);
                    break;
                default:
                    break;
            }
        } else {
            super.onDraw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Shape sizes and matrices depend on the view size, so they are rebuilt whenever it
        // changes.
        updateShader();
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        if (borderColor == this.borderColor) {
            return;
        }

        this.borderColor = borderColor;
        borderPaint.setColor(this.borderColor);
        invalidate();
    }

    public void setBorderColorResource(int borderColorRes) {
        setBorderColor(getContext().getResources().getColor(borderColorRes));
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(int borderWidth) {
        if (borderWidth == this.borderWidth) {
            return;
        }

        // A width change alters borderRadius and the inset of borderRect, so the whole shader
        // setup is redone rather than just a redraw.
        this.borderWidth = borderWidth;
        updateShader();
    }

    public void setBorderOverlay(boolean borderOverlay) {
        if (borderOverlay == this.borderOverlay) {
            return;
        }

        // This flag decides whether borderRect is inset, so the circle radius and matrix must be
        // recomputed.
        this.borderOverlay = borderOverlay;
        updateShader();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        sourceBitmap = bm;
        updateShader();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Each image setter keeps a bitmap form of the new image for the shader. A BitmapDrawable
        // hands over its own bitmap, while other drawables are rendered into a new one by
        // toBitmap.
        sourceBitmap = toBitmap(drawable);
        updateShader();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        sourceBitmap = toBitmap(getDrawable());
        updateShader();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        sourceBitmap = toBitmap(getDrawable());
        updateShader();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // The filter is compared by reference. It is set only on imagePaint, so it tints the
        // shader-drawn image but not the border ring.
        if (cf == this.colorFilter) {
            return;
        }

        this.colorFilter = cf;
        imagePaint.setColorFilter(this.colorFilter);
        invalidate();
    }

    /**
     * Returns null for a null drawable or when allocation runs out of memory. updateShader then
     * returns early on the null sourceBitmap and keeps the previous shader.
     */
    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        } else if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        try {
            Bitmap bitmap;
            if (drawable instanceof ColorDrawable || drawable.getIntrinsicWidth() <= 0
                    || drawable.getIntrinsicHeight() <= 0) {
                // ColorDrawable and other drawables without an intrinsic size get a 2x2 bitmap;
                // CLAMP stretches its colour over the whole shape.
                bitmap = Bitmap.createBitmap(2, 2, BITMAP_CONFIG);
            } else {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), BITMAP_CONFIG);
            }

            Canvas canvas = new Canvas(bitmap);
            // The bounds must match the bitmap so the drawable fills it exactly. In the 2x2 case
            // it is squeezed into four pixels.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * Rebuilds everything onDraw uses, and the order matters: the shape branches read imageWidth,
     * imageHeight and viewRect set just before them, and the matrix helpers need the new shader.
     */
    private void updateShader() {
        if (!customSettingEnabled) {
            return;
        }

        if (!viewReady) {
            pendingUpdate = true;
            return;
        }

        // With no image yet, the previous shader and shape sizes stay as they were.
        if (sourceBitmap == null) {
            return;
        }

        // CLAMP repeats the bitmap's edge pixels, so parts of the shape that the scaled image does
        // not cover take the edge colour.
        shader = new BitmapShader(sourceBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        imagePaint.setAntiAlias(true);
        imagePaint.setShader(shader);

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);

        imageHeight = sourceBitmap.getHeight();
        imageWidth = sourceBitmap.getWidth();

        viewRect.set(0, 0, getWidth(), getHeight());
        // This is the centre line of the border stroke. For example, a 100x80 view with
        // borderWidth 4 gives min(38, 48) = 38, so the 4-pixel stroke spans radius 36 to 40 and
        // touches the shorter edges.
        borderRadius = Math.min((viewRect.height() - borderWidth) / 2, (viewRect.width() - borderWidth) / 2);

        switch (shapeType) {
            case SHAPE_CIRCLE:
                borderRect.set(viewRect);
                if (!borderOverlay) {
                    // With borderWidth 4, the 100x80 rect becomes 92x72, so circleRadius is 36 and
                    // the image circle meets the inner edge of the border ring.
                    borderRect.inset(borderWidth, borderWidth);
                }
                circleRadius = Math.min(borderRect.height() / 2, borderRect.width() / 2);
                updateCircleMatrix();
                break;
            case SHAPE_ROUNDRECT:
                // The plain round rect covers the whole view, and updateRectMatrix stretches the
                // image to it without keeping the aspect ratio.
                roundRect = new RectF(0, 0, getWidth(), getHeight());
                imagePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
                updateRectMatrix();
                break;
            case SHAPE_OVERLAY:
                bitmapRect = new Rect(0, 0, getWidth(), getHeight());
                if (overlayResId != DEFAULT_OVERLAY_ID) {
                    // build a overlay bitmap by using given resId
                    Drawable overlayDrawable = getResources().getDrawable(overlayResId);
                    if (overlayDrawable != null) {
                        // first setColorFilter to create a transparent filter
                        overlayDrawable.setColorFilter(0x00000000, PorterDuff.Mode.SRC_IN);
                        overlayBitmap = Utils.drawableToBitmap(overlayDrawable);
                    }
                }
                break;
            case SHAPE_CROP_ROUNDRECT:
                borderRect.set(viewRect);
                if (!borderOverlay) {
                    borderRect.inset(borderWidth, borderWidth);
                }
                // circleRadius is set here as well, but only the circle case draws with it. This
                // shape draws roundRect.
                circleRadius = Math.min(borderRect.height() / 2, borderRect.width() / 2);
                updateCenteredMatrix();
                break;
            default:
                break;
        }

        invalidate();
    }

    /**
     * Centre-crop scaling: one factor scales the image until it covers borderRect on both axes,
     * and the overflow on the longer axis is split evenly between the two sides.
     */
    private void updateCircleMatrix() {
        float scale;

        float dx = 0;
        float dy = 0;

        shaderMatrix.set(null);

        // This is a cross-multiplied aspect test, true when the image is relatively wider than the
        // rect. For a 200x100 image in a 92x72 rect, 200*72 = 14400 > 92*100 = 9200, so scale =
        // 72/100 = 0.72, the scaled width is 144 and dx = (92-144)/2 = -26.
        if (imageWidth * borderRect.height() > borderRect.width() * imageHeight) {
            scale = borderRect.height() / imageHeight;
            dx = (borderRect.width() - imageWidth * scale) * 0.5f;
        } else {
            scale = borderRect.width() / imageWidth;
            dy = (borderRect.height() - imageHeight * scale) * 0.5f;
        }


        shaderMatrix.setScale(scale, scale);
        // The offsets are rounded by adding 0.5 and truncating, so -26 becomes -25. They are then
        // shifted by borderRect's top-left, so an inset border moves the image inward too.
        shaderMatrix.postTranslate((int) (dx + 0.5f) + borderRect.left, (int) (dy + 0.5f) + borderRect.top);

        shader.setLocalMatrix(shaderMatrix);
    }

    /**
     * Uses the same centre-crop scale as updateCircleMatrix but adds no borderRect offset.
     * roundRect is sized to borderRect at the origin, so an inset shrinks the round rect, which
     * stays anchored at the view's top-left corner.
     */
    private void updateCenteredMatrix() {
        float scale;

        float dx = 0;
        float dy = 0;

        shaderMatrix.set(null);

        if (imageWidth * borderRect.height() > borderRect.width() * imageHeight) {
            scale = borderRect.height() / imageHeight;
            dx = (borderRect.width() - imageWidth * scale) * 0.5f;
        } else {
            scale = borderRect.width() / imageWidth;
            dy = (borderRect.height() - imageHeight * scale) * 0.5f;
        }


        shaderMatrix.setScale(scale, scale);
        shaderMatrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));

        roundRect = new RectF(0, 0, borderRect.width(), borderRect.height());
        shader.setLocalMatrix(shaderMatrix);
    }

    /**
     * Scales each axis separately so the image exactly fills roundRect. For example, a 50x100
     * image in a 200x200 view gets scales 4 and 2, so the aspect ratio is not kept.
     */
    private void updateRectMatrix() {
        float scaleWidth = 1.f, scaleHeight = 1.f;

        shaderMatrix.set(null);
        if ((roundRect.width() != imageWidth)) {
            scaleWidth = ((float) roundRect.width()) / imageWidth;
        }
        if ((roundRect.height() != imageHeight)) {
            scaleHeight = ((float) roundRect.height()) / imageHeight;
        }
        shaderMatrix.setScale(scaleWidth, scaleHeight);
        shaderMatrix.postTranslate(0, 0);
        shader.setLocalMatrix(shaderMatrix);
    }
}
