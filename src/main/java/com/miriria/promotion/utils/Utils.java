/*
 * Static shortcuts that pass the network-availability check and the search-disabled check straight
 * to PromotionUtils, adding no logic of their own.
 */
package com.miriria.promotion.utils;

import android.content.Context;

import com.miriria.promotion.util.PromotionUtils;

public final class Utils {
    private Utils() {
    }

    public static boolean isNetworkAvailable(Context context) {
        return PromotionUtils.isNetworkConnected(context);
    }

    public static boolean isSearchMenuDisabled(Context context) {
        return PromotionUtils.isSearchDisabled(context);
    }
}
