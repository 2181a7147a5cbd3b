package com.android.inputmethod.latin.utils;

import android.content.res.Resources;

import com.brinefen.keyboard.R;

/**
 * Size of the keyboard below the suggestion strip: the full screen width, and the configured
 * height but never more than half the screen.
 */
public final class ResourceUtils {
    private ResourceUtils() {
    }

    public static int getDefaultKeyboardWidth(final Resources res) {
        return res.getDisplayMetrics().widthPixels;
    }

    public static int getDefaultKeyboardHeight(final Resources res) {
        final int height = res.getDimensionPixelSize(R.dimen.config_default_keyboard_height);
        return Math.min(height, res.getDisplayMetrics().heightPixels / 2);
    }

    public static int getKeyboardWidth(final Resources res) {
        return getDefaultKeyboardWidth(res);
    }

    public static int getKeyboardHeight(final Resources res) {
        return getDefaultKeyboardHeight(res);
    }
}
