// Stand-in for the AppMonet bidder SDK, which no registry serves: it keeps its configuration and
// bids nothing.
package com.solberen.bidder;

import android.content.Context;

public class AppMonet {
    private static AppMonetConfiguration configuration;

    public static synchronized void init(Context context, AppMonetConfiguration config) {
        configuration = config;
    }
}
