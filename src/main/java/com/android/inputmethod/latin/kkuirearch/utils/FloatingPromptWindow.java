package com.android.inputmethod.latin.kkuirearch.utils;

import android.content.Context;
import android.widget.ImageView;

/**
 * The full-screen prompt image over other apps, shown by FloatingGuide: the caller sets the image
 * on imageView, then calls show().
 */
public final class FloatingPromptWindow {
    private static FloatingPromptWindow instance;
    private final FloatingGuide guide;
    public final ImageView imageView;

    private FloatingPromptWindow(FloatingGuide guide) {
        this.guide = guide;
        this.imageView = guide.guideImage;
    }

    public static synchronized FloatingPromptWindow getInstance(Context context) {
        if (instance == null) {
            instance = new FloatingPromptWindow(FloatingGuide.getInstance(context));
        }
        return instance;
    }

    public void show() {
        guide.addGuideToWindow();
    }
}
