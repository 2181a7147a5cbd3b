// Stand-in for the InMobi SDK, which no registry serves: no ad is ever served.
package com.inmobi.sdk;

import android.content.Context;

public final class InMobiSdk {
    public enum LogLevel {
        NONE,
        ERROR,
        DEBUG
    }

    public static void init(Context context, String accountId) {
    }

    public static void setLogLevel(LogLevel logLevel) {
    }
}
