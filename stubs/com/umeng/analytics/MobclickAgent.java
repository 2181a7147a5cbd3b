// Stand-in for the Umeng analytics SDK, which no registry serves: records nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    public static void onEvent(Context context, String event) {
    }

    public static void openActivityDurationTrack(boolean open) {
    }

    public static void reportError(Context context, Throwable error) {
    }
}
