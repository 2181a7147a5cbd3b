/*
 * Opens a url in the given context by passing both to CampaignUtils.openUrl.
 */
package com.miriria.util.market;

import android.content.Context;

import com.miriria.ads.CampaignUtils;

public final class MarketLauncher {
    private MarketLauncher() {
    }

    public static void launch(Context context, String url) {
        CampaignUtils.openUrl(context, url);
    }
}
