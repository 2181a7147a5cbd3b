/*
 * Builds Play store links whose referrer marks the install as an appcross recommendation with a
 * campaign, and opens links in a viewing app. Each of the build and get variants only delegates to
 * buildCampaignUrl, and each of the open variants only delegates to openUrl.
 */
package com.miriria.ads;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Play store links that carry a campaign in their install referrer, and opening of such links.
 */
public final class CampaignUtils {
    private static final String MARKET_DETAILS = "market://details?id=";
    private static final String WEB_DETAILS = "https://play.google.com/store/apps/details?id=";

    private CampaignUtils() {
    }

    /** market://details?id=pkg with utm_source=appcross, utm_medium=recommend and the campaign. */
    public static String buildCampaignUrl(String packageName, String campaign) {
        String referrer = "utm_source=appcross&utm_medium=recommend&utm_campaign=" + campaign;
        return MARKET_DETAILS + packageName + "&referrer=" + Uri.encode(referrer);
    }

    public static String buildCampaignLink(String packageName, String campaign) {
        return buildCampaignUrl(packageName, campaign);
    }

    public static String buildMarketLink(String packageName, String campaign) {
        return buildCampaignUrl(packageName, campaign);
    }

    public static String buildLink(String packageName, String campaign) {
        return buildCampaignUrl(packageName, campaign);
    }

    public static String getMarketUrl(String packageName, String campaign) {
        return buildCampaignUrl(packageName, campaign);
    }

    /**
     * Opens the url in the app that handles it. A market link that no store app takes is opened as
     * the Play web page instead.
     */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Android throws when an activity is started from a non-Activity context without a new
        // task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            if (url == null || !url.startsWith("market://")) {
                throw e;
            }
            intent.setData(Uri.parse(url.replace(MARKET_DETAILS, WEB_DETAILS)
                    .replace("market://", "https://play.google.com/store/apps/")));
            context.startActivity(intent);
        }
    }

    public static void openLink(Context context, String url) {
        openUrl(context, url);
    }

    public static void openCampaign(Context context, String url) {
        openUrl(context, url);
    }

    public static void openCampaignUrl(Context context, String url) {
        openUrl(context, url);
    }

    public static void openMarket(Context context, String url) {
        openUrl(context, url);
    }

    public static void openMarketLink(Context context, String url) {
        openUrl(context, url);
    }

    public static void openMarketUrl(Context context, String url) {
        openUrl(context, url);
    }

    public static void openGooglePlay(Context context, String url) {
        openUrl(context, url);
    }
}
