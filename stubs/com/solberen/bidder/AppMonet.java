// Stand-in for the AppMonet ad SDK, which no registry serves: no ad is ever served, so there is
// nothing to initialise (the SDK's code download is not made).
package com.solberen.bidder;

import android.content.Context;

public class AppMonet {
    public static void init(Context context, AppMonetConfiguration configuration) {
    }
}
