// Stand-in for the caller-ID SDK, which no registry serves: logs to logcat.
package common;

import android.util.Log;

public class Logger {
    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }
}
