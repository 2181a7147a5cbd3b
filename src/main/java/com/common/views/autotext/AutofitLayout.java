/*
 * A FrameLayout that attaches an AutofitTextHelper to each child as it is added, so every child's
 * text size shrinks to fit using settings read once from this layout's XML attributes. The helpers
 * are kept in a weak map keyed by child view, so an entry does not by itself keep a removed view
 * alive.
 */
package com.common.views.autotext;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import emoji.keyboard.emoticonkeyboard.R;

import java.util.WeakHashMap;

public class AutofitLayout extends FrameLayout {
    private boolean enabled;
    private float minTextSize;
    private float precision;

    private WeakHashMap<View, AutofitTextHelper> helpers = new WeakHashMap<>();

    public AutofitLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, 0);
    }

    public AutofitLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs, defStyle);
    }

    /**
     * Defaults are enabled, and -1 for both minimum size and precision, meaning not set; addView
     * only passes on values above zero, so a missing attribute leaves the helper's own defaults in
     * place.
     */
    private void readAttributes(Context context, AttributeSet attrs, int defStyle) {
        boolean enabled = true;
        float minTextSize = -1;
        float precision = -1;

        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AutofitTextView, defStyle, 0);
            enabled = ta.getBoolean(2, true);
            // The dimension comes back already in pixels, which is why addView passes it with
            // COMPLEX_UNIT_PX.
            minTextSize = ta.getDimensionPixelSize(0, -1);
            precision = ta.getFloat(1, -1);
            ta.recycle();
        }

        this.enabled = enabled;
        this.minTextSize = minTextSize;
        this.precision = precision;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // Every child must be a TextView; any other view type makes this cast throw after the
        // child has already been added.
        TextView tv = (TextView) child;
        // The helper is built with no attributes, so its enabled state, minimum and precision come
        // only from this layout's values.
        AutofitTextHelper helper = AutofitTextHelper.create(tv, null, 0).setEnabled(this.enabled);
        if (precision > 0) {
            helper.setPrecision(precision);
        }
        if (minTextSize > 0)
            helper.setMinTextSize(TypedValue.COMPLEX_UNIT_PX, minTextSize);
        helpers.put(tv, helper);
    }
}
