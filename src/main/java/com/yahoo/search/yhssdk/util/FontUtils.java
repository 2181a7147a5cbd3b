package com.yahoo.search.yhssdk.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Typeface of the suggestion rows' icon glyphs (history, trending, add). The app bundles no icon
 * font, so the glyphs are drawn in the default typeface.
 */
public final class FontUtils {

    private FontUtils() {
    }

    public static Typeface getTypeface(Context context) {
        return Typeface.DEFAULT;
    }
}
