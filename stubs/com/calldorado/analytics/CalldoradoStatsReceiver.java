// Stand-in for the caller-ID SDK, which no registry serves: there is no stats server, so nothing is sent.
package com.calldorado.analytics;

import android.app.Activity;
import android.content.Context;

public class CalldoradoStatsReceiver {
    public static void trackActivityStart(Activity activity) {
    }

    public static void reportAdRequest(Activity activity, boolean search, boolean incoming, String source, long time) {
    }

    public static void reportAdFill(Activity activity, boolean search, boolean incoming, boolean business,
            boolean inContacts, boolean missedCall, boolean filled, long time) {
    }

    public static void sendAdFillStats(Activity activity, boolean search, boolean incoming, boolean business,
            boolean inContacts, boolean missedCall, boolean filled, long time) {
    }

    public static void sendAdNotLoadedStats(Activity activity, boolean incoming, boolean business, boolean inContacts,
            boolean missedCall, long time) {
    }

    public static void sendNetworkStats(Context context, boolean connected, boolean waited, String source, long time) {
    }
}
