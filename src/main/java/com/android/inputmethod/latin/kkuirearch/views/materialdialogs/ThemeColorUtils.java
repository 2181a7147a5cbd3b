package com.android.inputmethod.latin.kkuirearch.views.materialdialogs;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.brinefen.keyboard.R;

public final class ThemeColorUtils {

    /**
     * Converts the given input color to a 60% opaque translucent color
     *
     * @param color input color
     * @return the output color
     */
    public static int getTranslucentColor(int color) {
        // Only the alpha is scaled, to 60% of its current value, and RGB is kept. Examples: 255
        // becomes 153, and 128 becomes 77 (76.8 rounded).
        return Color.argb(Math.round(Color.alpha(color) * 0.6f), Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Retrieves the theme-specified color based on the given attribute resource ID.
     *
     * @param context     The context.
     * @param attrResId   The theme-specified attribute resource ID for which to retrieve the color value.
     * @return The theme-specified color.
     */
    public static int getThemeColor(Context context, int attrResId) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attrResId});

        try {
            // An attribute missing from the theme yields 0, which is fully transparent.
            return a.getColor(0, 0);
        } finally {
            // Recycled in finally so the TypedArray is returned even if the lookup throws.
            a.recycle();
        }
    }

    /**
     * Retrieve the selectable state list item from the app's theme, used for list item backgrounds
     *
     * @param context The context.
     * @return The actual Drawable object from the identified theme resource (state list)
     */
    public static Drawable getSelectorDrawable(Context context) {
        TypedArray a = context.getTheme().obtainStyledAttributes(
                new int[]{R.attr.md_selector});

        try {
            // May be null when the theme does not define md_selector.
            return a.getDrawable(0);
        } finally {
            a.recycle();
        }
    }
}
