/*
 * Hosts the PreviewElements drawn over the keyboard. addPreview registers elements, and
 * layoutPreviews stores a shared origin and lets each element place itself with the given margins.
 * onDraw shifts the canvas by that origin and draws every element, so layoutPreviews has to run
 * before drawing. Detaching from the window detaches every element.
 */
package com.android.inputmethod.keyboard.internal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.android.inputmethod.latin.utils.ArrayUtils;

import java.util.ArrayList;

/**
 * Layout that hosts preview elements and draws them offset by the stored coordinates.
 */
public final class PreviewPlacerView extends RelativeLayout {
    private final int[] mCoordinates = new int[2];
    public final ArrayList<PreviewElement> mPreviews = new ArrayList<PreviewElement>();

    public PreviewPlacerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Needed so that onDraw runs, because a ViewGroup skips its own drawing by default.
        setWillNotDraw(false);
    }

    public void setHardwareAcceleratedDrawingEnabled(boolean enabled) {
        if (!enabled) return;
        // Setup a dummy layer to enable hardware accelerated drawing
        final Paint layerPaint = new Paint();
        // A plain SRC_OVER paint keeps normal blending while the hardware layer is turned on.
        layerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        setLayerType(LAYER_TYPE_HARDWARE, layerPaint);
    }

    public void addPreview(PreviewElement previewElement) {
        mPreviews.add(previewElement);
    }

    public void layoutPreviews(final int[] coordinates, final int leftMargin, final int topMargin) {
        // Only the origin is kept here and applied in onDraw; the margins go to each element's
        // layout.
        ArrayUtils.copy(mCoordinates, coordinates);
        final int N = mPreviews.size();
        for (int i = 0; i < N; i++)
            mPreviews.get(i).layout(leftMargin, topMargin);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        final int N = mPreviews.size();
        for (int i = 0; i < N; i++)
            mPreviews.get(i).detach();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final int x = mCoordinates[0];
        final int y = mCoordinates[1];
        canvas.translate(x, y);

        for (PreviewElement preview : mPreviews)
            preview.draw(canvas);

        // Undoes the shift so the canvas leaves this method in the state it came in.
        canvas.translate(-x, -y);
    }
}
