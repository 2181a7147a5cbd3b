package com.android.inputmethod.latin.utils;

import android.app.Activity;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * Screen brightness on the 0 to 255 scale of the system setting.
 */
public final class BrightnessUtils {
    private static final int MAX_BRIGHTNESS = 255;

    private BrightnessUtils() {
    }

    /** The system brightness, or the maximum when it can't be read. */
    public static int getBrightness(final Activity activity) {
        return Settings.System.getInt(activity.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, MAX_BRIGHTNESS);
    }

    /** Sets the brightness of the activity's window only. */
    public static void setBrightness(final Activity activity, final int brightness) {
        final WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = Math.max(0, Math.min(brightness, MAX_BRIGHTNESS)) / (float) MAX_BRIGHTNESS;
        activity.getWindow().setAttributes(lp);
    }
}
