package com.miriria.promotion;

import android.content.Context;

import com.brinefen.keyboard.R;
import com.miriria.ads.CampaignUtils;

/** Opens an app's store page, or the translation help page. */
public final class MarketLauncher {
    private MarketLauncher() {
    }

    public static void openAppPage(Context context, String packageName) {
        CampaignUtils.openUrl(context, "market://details?id=" + packageName);
    }

    public static void openAppInMarket(Context context, String packageName) {
        openAppPage(context, packageName);
    }

    public static void openMarket(Context context, String packageName) {
        openAppPage(context, packageName);
    }

    public static void openTranslationHelp(Context context) {
        // The help url comes from a string resource and is opened through the same path.
        CampaignUtils.openUrl(context, context.getString(R.string.translation_help_url));
    }
}
