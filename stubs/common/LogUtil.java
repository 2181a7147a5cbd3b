// Stand-in for the caller-ID SDK, which no registry serves: logs to logcat.
package common;

import android.util.Log;

public class LogUtil {
    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
