package emoji.keyboard.emoticonkeyboard.cool;

import android.content.Context;
import android.os.BatteryManager;

import emoji.keyboard.emoticonkeyboard.R;

/**
 * Rough time estimates for the lock page: how long until the battery is full, and how long the
 * charge left lasts for general use, calls, Wi-Fi and mobile use.
 */
public final class BatteryTextFormatter {
    /** Minutes a full battery lasts for each use. */
    private static final int FULL_AVAILABLE_MINUTES = 10 * 60;
    private static final int FULL_CALLING_MINUTES = 12 * 60;
    private static final int FULL_WIFI_MINUTES = 8 * 60;
    private static final int FULL_MOVE_MINUTES = 6 * 60;

    private BatteryTextFormatter() {
    }

    /** Time to full charge: about 1 minute per percent on AC, 2 on USB, 1.5 wireless. */
    public static String getChargeRemainTime(Context context, int level, int plugged) {
        float minutesPerPercent;
        if (plugged == BatteryManager.BATTERY_PLUGGED_AC) {
            minutesPerPercent = 1f;
        } else if (plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS) {
            minutesPerPercent = 1.5f;
        } else {
            minutesPerPercent = 2f;
        }
        int percentLeft = Math.max(0, 100 - level);
        return format(context, Math.round(percentLeft * minutesPerPercent));
    }

    public static String getAvailableTime(Context context, int level, int scale) {
        return format(context, share(FULL_AVAILABLE_MINUTES, level, scale));
    }

    public static String getCallingTime(Context context, int level, int scale) {
        return format(context, share(FULL_CALLING_MINUTES, level, scale));
    }

    public static String getWifiTime(Context context, int level, int scale) {
        return format(context, share(FULL_WIFI_MINUTES, level, scale));
    }

    public static String getMoveTime(Context context, int level, int scale) {
        return format(context, share(FULL_MOVE_MINUTES, level, scale));
    }

    private static int share(int fullMinutes, int level, int scale) {
        if (scale <= 0) {
            scale = 100;
        }
        return (int) ((long) fullMinutes * Math.max(0, level) / scale);
    }

    private static String format(Context context, int minutes) {
        return context.getString(R.string.battery_time_format, minutes / 60, minutes % 60);
    }
}
