package com.android.inputmethod.latin.utils;

import android.app.Activity;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * Screen brightness on the 0 to 255 scale of the system setting.
 */
public final class BrightnessUtils {
    private static final int DEFAULT_BRIGHTNESS = 128;

    private BrightnessUtils() {
    }

    /** The system brightness setting. */
    public static int getBrightness(Activity activity) {
        return Settings.System.getInt(activity.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, DEFAULT_BRIGHTNESS);
    }

    /** Sets the brightness of this activity's window only. */
    public static void setBrightness(Activity activity, int brightness) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.screenBrightness = Math.max(0, Math.min(255, brightness)) / 255f;
        activity.getWindow().setAttributes(params);
    }
}
