// Stand-in for Google Mobile Ads, which no registry serves: no ad is ever served.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationCode) {
    }

    public static void setAppMuted(boolean muted) {
    }
}
