/*
 * Reports whether a network connection is available by passing the check to
 * PromotionUtils.isNetworkConnected.
 */
package com.miriria.promotion.util;

import android.content.Context;

public final class NetworkUtil {
    private NetworkUtil() {
    }

    public static boolean isNetworkAvailable(Context context) {
        return PromotionUtils.isNetworkConnected(context);
    }
}
