package com.brinefen.keyboard.Util;

import android.app.Activity;
import android.text.TextUtils;

import com.miriria.ads.CampaignUtils;

/**
 * Upgrading the app: its own page in the store opens, with the campaign in the referrer when one
 * is given.
 */
public final class UpdateUtils {
    private UpdateUtils() {
    }

    public static void launchUpgrade(Activity activity, String campaign) {
        String packageName = activity.getPackageName();
        String url = TextUtils.isEmpty(campaign) ? "market://details?id=" + packageName
                : CampaignUtils.buildCampaignUrl(packageName, campaign);
        CampaignUtils.openUrl(activity, url);
    }
}
