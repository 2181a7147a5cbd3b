package com.android.inputmethod.latin.kkuirearch.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The root of a view added straight to the window manager. It takes the focus once attached, so
 * its key listener hears the back and settings keys.
 */
public class FloatingWindowView extends FrameLayout {

    public FloatingWindowView(Context context) {
        this(context, null);
    }

    public FloatingWindowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        requestFocus();
    }
}
