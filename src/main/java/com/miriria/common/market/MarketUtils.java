/*
 * Opens a Play url through CampaignUtils.openUrl, with its web fallback for market links.
 */
package com.miriria.common.market;

import android.content.Context;

import com.miriria.ads.CampaignUtils;

public final class MarketUtils {
    private MarketUtils() {
    }

    public static void openPlayUrl(Context context, String url) {
        CampaignUtils.openUrl(context, url);
    }
}
