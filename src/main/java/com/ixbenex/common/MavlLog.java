/*
 * Passes warnings straight to Android's Log.w under the given tag.
 */
package com.ixbenex.common;

import android.util.Log;

public class MavlLog {

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
