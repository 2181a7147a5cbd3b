/*
 * Handles the install referrer broadcast: it URL-decodes the "referrer" extra, reads campaign
 * query parameters from it and logs install_with_referrer with the values found plus a flattened
 * text copy of them. When at least one of utm_campaign, utm_source, utm_medium, gclid or
 * campaignid is present, it also stores an audience type in the default SharedPreferences under
 * PREFS_AUDIENCES_TYPE. Any exception during parsing is caught and logged as
 * install_parse_referrer_exception.
 */
package com.android.inputmethod.latin.kkuirearch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import static com.ixbenex.common.receiver.InstallReferrerReceiver.AUDIENCES_TYPE_ADWORDS;
import static com.ixbenex.common.receiver.InstallReferrerReceiver.AUDIENCES_TYPE_APPCROSS;
import static com.ixbenex.common.receiver.InstallReferrerReceiver.AUDIENCES_TYPE_GP_ORGANIC;
import static com.ixbenex.common.receiver.InstallReferrerReceiver.AUDIENCES_TYPE_THIRD_PART;
import static com.ixbenex.common.receiver.InstallReferrerReceiver.PREFS_AUDIENCES_TYPE;

import emoji.keyboard.emoticonkeyboard.extras.EventTracker;

import java.net.URLDecoder;

public class InstallReferrerReceiver extends BroadcastReceiver {

    /**
     * Flattens the bundle into one string; for example, utm_source=x and gclid=y give "Bundle{
     * utm_source => x; gclid => y; }Bundle", with keys in whatever order keySet() returns.
     */
    private static String buildBundleString(Bundle bundle) {
        StringBuilder result = new StringBuilder();
        result.append("Bundle{");

        for (String key : bundle.keySet()) {
            result.append(" " + key + " => " + bundle.get(key) + ";");
        }

        result.append(" }Bundle");
        return result.toString();
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Logged for every broadcast before any parsing, so it counts installs both with and
        // without a referrer.
        EventTracker.logEvent( context, "install_total");
        try {
            String referrer = intent.getStringExtra("referrer");
            // A missing or empty referrer logs the third-party audience event but writes no
            // audience type to preferences.
            if (TextUtils.isEmpty(referrer)) {
                EventTracker.logEvent( context, "AUDIENCES_THIRD_PART");
                EventTracker.logEvent( context, "install_no_referrer");
                return;
            }
            // Decoding throws IllegalArgumentException on a malformed percent escape; the catch at
            // the end turns that into the exception event.
            String referrerDecode = URLDecoder.decode(referrer, "UTF-8");

            // A bare query string becomes a relative hierarchical URI. For example,
            // "utm_source=google-play&utm_medium=organic" becomes
            // "?utm_source=google-play&utm_medium=organic", so getQueryParameter("utm_medium")
            // returns "organic".
            if (!referrerDecode.contains("?")) {
                String newString = String.valueOf(referrerDecode);
                referrerDecode = newString.length() != 0 ? "?".concat(newString) : new String("?");
            }
            Uri referral = Uri.parse(referrerDecode);

            final Bundle bundle = new Bundle();

            String utmCampaign = null;
            String utmSource = null;
            String utmMedium = null;
            String gclid = null;
            String campaignid = null;
            String campaigntype = null;

            // A string that still parses as opaque, such as "x:y?utm_source=a", leaves every value
            // null.
            if (referral.isHierarchical()) {
                utmCampaign = referral.getQueryParameter("utm_campaign");
                utmSource = referral.getQueryParameter("utm_source");
                utmMedium = referral.getQueryParameter("utm_medium");
                gclid = referral.getQueryParameter("gclid");
                campaignid = referral.getQueryParameter("campaignid");
                campaigntype = referral.getQueryParameter("campaigntype");
            }

            // campaigntype alone does not open this block. With none of these five present, the
            // logged bundle holds only the "bundle" entry "Bundle{ }Bundle" and no audience type
            // is stored.
            if (!TextUtils.isEmpty(utmCampaign)
                    || !TextUtils.isEmpty(utmSource)
                    || !TextUtils.isEmpty(utmMedium)
                    || !TextUtils.isEmpty(gclid)
                    || !TextUtils.isEmpty(campaignid)) {
                if (!TextUtils.isEmpty(utmCampaign)) {
                    bundle.putString("utm_campaign", utmCampaign);
                }
                if (!TextUtils.isEmpty(utmSource)) {
                    bundle.putString("utm_source", utmSource);
                }
                if (!TextUtils.isEmpty(utmMedium)) {
                    bundle.putString("utm_medium", utmMedium);
                }
                if (!TextUtils.isEmpty(gclid)) {
                    bundle.putString("gclid", gclid);
                }
                if (!TextUtils.isEmpty(campaignid)) {
                    bundle.putString("campaignid", campaignid);
                }
                if (!TextUtils.isEmpty(campaigntype)) {
                    bundle.putString("campaigntype", campaigntype);
                }
                // These extra parameters are copied only when one of the five keys above was
                // found.
                String utmContent = referral.getQueryParameter("utm_content");
                if (!TextUtils.isEmpty(utmContent)) {
                    bundle.putString("utm_content", utmContent);
                }
                String utmTerm = referral.getQueryParameter("utm_term");
                if (!TextUtils.isEmpty(utmTerm)) {
                    bundle.putString("utm_term", utmTerm);
                }
                String network = referral.getQueryParameter("network");
                if (!TextUtils.isEmpty(network)) {
                    bundle.putString("network", network);
                }
                String aclid = referral.getQueryParameter("aclid");
                if (!TextUtils.isEmpty(aclid)) {
                    bundle.putString("aclid", aclid);
                }
                String cp1 = referral.getQueryParameter("cp1");
                if (!TextUtils.isEmpty(cp1)) {
                    bundle.putString("cp1", cp1);
                }
                String anid = referral.getQueryParameter("anid");
                if (!TextUtils.isEmpty(anid)) {
                    bundle.putString("anid", anid);
                }
                SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(context);

                // Checked in order: organic store install, app cross-promotion, then campaign id
                // plus campaign type. Anything else is stored as AUDIENCES_TYPE_THIRD_PART.
                if (TextUtils.equals(utmSource, "google-play") && TextUtils.equals(utmMedium, "organic")) {
                    EventTracker.logEvent( context, "AUDIENCE_GP_ORGANIC");
                    mPreferences.edit().putInt(PREFS_AUDIENCES_TYPE, AUDIENCES_TYPE_GP_ORGANIC)
                            .apply();
                } else if (TextUtils.equals(utmSource, "appcross") && TextUtils.equals(utmMedium, "recommend")) {
                    EventTracker.logEvent( context, "AUDIENCES_APPCROSS");
                    mPreferences.edit().putInt(PREFS_AUDIENCES_TYPE, AUDIENCES_TYPE_APPCROSS)
                            .apply();
                } else if (!TextUtils.isEmpty(campaignid) && !TextUtils.isEmpty(campaigntype)) {
                    EventTracker.logEvent( context, "AUDIENCES_ADWORDS");
                    mPreferences.edit().putInt(PREFS_AUDIENCES_TYPE, AUDIENCES_TYPE_ADWORDS)
                            .apply();
                } else {
                    EventTracker.logEvent( context, "AUDIENCES_THIRD_PART");
                    mPreferences.edit().putInt(PREFS_AUDIENCES_TYPE, AUDIENCES_TYPE_THIRD_PART)
                            .apply();
                }
            }
            // Added after all other entries, so the flattened text does not include itself.
            bundle.putString("bundle", buildBundleString(bundle));
            EventTracker.logEventWithParams(context, "install_with_referrer", bundle);
        } catch (Exception e) {
            EventTracker.logEvent( context, "install_parse_referrer_exception");
        }
    }
}
