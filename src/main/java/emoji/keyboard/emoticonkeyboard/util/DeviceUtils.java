/*
 * A static device check: isLowRamDevice asks ActivityManager whether the system flags this device
 * as low on memory.
 */
package emoji.keyboard.emoticonkeyboard.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

public final class DeviceUtils {

    private DeviceUtils() {
    }

    /** Whether the system counts this device as low on memory. */
    public static boolean isLowRamDevice(Context context) {
        // The ActivityManager query exists only from API 19, so older releases are treated as not
        // low on memory.
        if (Build.VERSION.SDK_INT < 19) {
            return false;
        }
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return activityManager != null && activityManager.isLowRamDevice();
    }
}
