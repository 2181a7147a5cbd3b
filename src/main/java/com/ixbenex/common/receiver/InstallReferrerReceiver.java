/*
 * Handles install-referrer broadcasts. onReceive takes the "referrer" string extra, and
 * parseReferrer URL-decodes it, reads the campaign query parameters and sorts the install into one
 * of four audience types. The type is written through MavlSpUtil under PREFS_AUDIENCES_TYPE, and
 * getAudiencesType reads it back. The Bundle that parseReferrer builds records only which
 * parameters were present, each stored with its own name as the value rather than the parameter's
 * value. A referrer carrying none of the checked parameters leaves the stored type untouched.
 */
package com.ixbenex.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixbenex.common.MavlSpUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class InstallReferrerReceiver extends BroadcastReceiver {
    private static final String TAG = "InstallReferrerReceiver";

    private static final String UTM_CAMPAIGN = "utm_campaign";
    private static final String UTM_SOURCE = "utm_source";
    private static final String UTM_MEDIUM = "utm_medium";
    private static final String GCLID = "gclid";
    private static final String CAMPAIGN_ID = "campaignid";
    private static final String CAMPAIGN_TYPE = "campaigntype";
    private static final String UTM_CONTENT = "utm_content";
    private static final String UTM_TERM = "utm_term";
    private static final String NETWORK = "network";

    public static final String ADSPLAYLOAD = "adsplayload";
    public static final String CONV = "conv";
    public static final String AI = "ai";

    private static final String AUDIENCES_GP_ORGANIC = "AUDIENCE_GP_ORGANIC";
    private static final String AUDIENCES_ADWORDS = "AUDIENCES_ADWORDS";
    private static final String AUDIENCES_APPCROSS = "AUDIENCES_APPCROSS";
    private static final String AUDIENCES_THIRD_PART = "AUDIENCES_THIRD_PART";

    private static final String REFERRER = "referrer";

    public static final int AUDIENCES_TYPE_GP_ORGANIC = 10001;
    public static final int AUDIENCES_TYPE_APPCROSS = 10002;
    public static final int AUDIENCES_TYPE_ADWORDS= 10003;
    public static final int AUDIENCES_TYPE_THIRD_PART = 20000;
    public static final String PREFS_AUDIENCES_TYPE = "com.install.referrer.audiences.type";


    /**
     * Asks MavlSpUtil for the stored type, passing AUDIENCES_TYPE_GP_ORGANIC as the default, so a
     * never-classified install reads as organic; a null result maps to 0.
     */
    public static int getAudiencesType(Context context){
        Object obj = MavlSpUtil.getInstance().get(PREFS_AUDIENCES_TYPE, AUDIENCES_TYPE_GP_ORGANIC);
        return obj == null ? 0 : (int)obj;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String referrerString = intent.getStringExtra(REFERRER);

            // A missing or empty extra returns here, so nothing is parsed and no audience type is
            // stored.
            if (TextUtils.isEmpty(referrerString)) {
                return;
            }

            // Exceptions from parsing, such as a malformed percent escape rejected by URLDecoder,
            // land in the catch below and the broadcast is dropped without storing anything.
            Bundle communicationBundle = parseReferrer(context, referrerString);
            communicationBundle.putString("bundle", bundle2string(communicationBundle));

        } catch (Exception e) {
        }
    }

    /**
     * Builds a flat debug string in keySet order; for example, a bundle holding only gclid gives
     * "Bundle{ gclid => gclid; }Bundle", and a null bundle gives null.
     */
    private static String bundle2string(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        String string = "Bundle{";
        for (String key : bundle.keySet()) {
            string += " " + key + " => " + bundle.get(key) + ";";
        }
        string += " }Bundle";
        return string;
    }

    private Bundle parseReferrer(Context context, String referrerString) throws UnsupportedEncodingException {
        // Some times can be a browser encoded characters in the referrer string.
        referrerString = URLDecoder.decode(referrerString , "UTF-8");

        // Uri.parse puts a bare "utm_source=x&utm_medium=y" into the path, where getQueryParameter
        // finds nothing; prefixing "?" moves the pairs into the query of a relative URI.
        if(!referrerString.contains("?")) {
            String queryParam = String.valueOf (referrerString);
            if (queryParam.length() != 0)
            {
                referrerString = "?".concat (queryParam);
            } else
            {
                // An empty decoded string becomes just "?", which parses with no parameters and so
                // hits the early return below.
                referrerString = new String ("?");
            }
        }

        Uri u = Uri.parse(referrerString);

        // Ads referrer container
        Bundle referrerParams = new Bundle();

        // You should be aware that the referrer is an arbitrary arguments string.
        // In scenarios where your application might receive from multiple referrer sources, all with different arguments, you shouldn't assume that any of the arguments you're looking for are there.

        String utm_campaign_s = null;
        String utm_source_s = null;
        String utm_medium_s = null;
        String gclid_s = null;
        String campaignid_s = null;
        String campaigntype_s = null;
        String convParam = null;
        String adsplayloadParam = null;
        String aiParam = null;
        // Only hierarchical URIs carry query parameters.
        if (u.isHierarchical()) {
            utm_campaign_s = u.getQueryParameter(UTM_CAMPAIGN);
            utm_source_s = u.getQueryParameter(UTM_SOURCE);
            utm_medium_s = u.getQueryParameter(UTM_MEDIUM);

            // Collect the arguments
            gclid_s = u.getQueryParameter(GCLID);
            campaignid_s = u.getQueryParameter(CAMPAIGN_ID);
            campaigntype_s = u.getQueryParameter(CAMPAIGN_TYPE);

            adsplayloadParam = u.getQueryParameter(ADSPLAYLOAD);
            aiParam = u.getQueryParameter(AI);
            convParam = u.getQueryParameter(CONV);
        }


        // campaigntype, utm_content, utm_term and network are not tested here, so a referrer
        // carrying only those returns an empty bundle and stores no audience type.
        if (TextUtils.isEmpty(utm_campaign_s) && TextUtils.isEmpty(utm_source_s) && TextUtils.isEmpty(utm_medium_s) && TextUtils.isEmpty(gclid_s) && TextUtils.isEmpty(campaignid_s) && TextUtils.isEmpty(adsplayloadParam) && TextUtils.isEmpty(aiParam) && TextUtils.isEmpty(convParam)) {
            return referrerParams;
        }

        // Each entry maps a parameter name to itself, acting as a presence flag; the referrer's
        // actual values are not kept.
        if (!TextUtils.isEmpty(adsplayloadParam)) {
            referrerParams.putString(ADSPLAYLOAD, ADSPLAYLOAD);
        }
        if (!TextUtils.isEmpty(aiParam)) {
            referrerParams.putString(AI, AI);
        }
        if (!TextUtils.isEmpty(convParam)) {
            referrerParams.putString(CONV, CONV);
        }

        if (!TextUtils.isEmpty(utm_campaign_s)) {
            referrerParams.putString(UTM_CAMPAIGN, UTM_CAMPAIGN);
        }

        if (!TextUtils.isEmpty(utm_source_s)) {
            referrerParams.putString(UTM_SOURCE, UTM_SOURCE);
        }

        if (!TextUtils.isEmpty(utm_medium_s)) {
            referrerParams.putString(UTM_MEDIUM, UTM_MEDIUM);
        }

        if (!TextUtils.isEmpty(gclid_s)) {
            referrerParams.putString(GCLID, GCLID);
        }

        if (!TextUtils.isEmpty(campaignid_s)) {
            referrerParams.putString(CAMPAIGN_ID, CAMPAIGN_ID);
        }

        if (!TextUtils.isEmpty(campaigntype_s)) {
            referrerParams.putString(CAMPAIGN_TYPE, CAMPAIGN_TYPE);
        }

        if (!TextUtils.isEmpty(u.getQueryParameter(UTM_CONTENT))){
            referrerParams.putString(UTM_CONTENT,UTM_CONTENT);
        }

        if (!TextUtils.isEmpty(u.getQueryParameter(UTM_TERM))){
            referrerParams.putString(UTM_TERM,UTM_TERM);
        }

        if (!TextUtils.isEmpty(u.getQueryParameter(NETWORK))){
            referrerParams.putString(NETWORK,NETWORK);
        }

        MavlSpUtil spUtil = MavlSpUtil.getInstance();

        // The branches are tested in order. For example,
        // utm_source=google-play&utm_medium=organic&campaignid=1&campaigntype=s stores 10001
        // because organic wins; campaignid=1&campaigntype=s alone stores 10003; campaignid=1 alone
        // falls through to 20000.
        if (isGpOrganic(utm_source_s,utm_medium_s)){
            spUtil.put(PREFS_AUDIENCES_TYPE,AUDIENCES_TYPE_GP_ORGANIC);
        }else if (isAppCross(utm_source_s,utm_medium_s)){
            spUtil.put (PREFS_AUDIENCES_TYPE,AUDIENCES_TYPE_APPCROSS);
        }else if (isAdWordsCampaign(campaignid_s,campaigntype_s)) {
            spUtil.put (PREFS_AUDIENCES_TYPE,AUDIENCES_TYPE_ADWORDS);
        }else {
            spUtil.put(PREFS_AUDIENCES_TYPE,AUDIENCES_TYPE_THIRD_PART);
        }
        return referrerParams;
    }

    /**
     * TextUtils.equals is null-safe and case-sensitive, so "Google-Play" or a missing source does
     * not count as organic.
     */
    private boolean isGpOrganic(String source,String medium){
        return TextUtils.equals (source,"google-play") &&
                TextUtils.equals (medium,"organic");
    }

    /**
     * Both values must be non-empty; a campaign id without a campaign type is classed as third
     * party.
     */
    private boolean isAdWordsCampaign(String id,String campaignType){
        return !TextUtils.isEmpty (id) && !TextUtils.isEmpty (campaignType);
    }

    private boolean isAppCross(String source,String medium){
        return TextUtils.equals (source,"appcross") &&
                TextUtils.equals (medium,"recommend");

    }
    private void logReferrer(String message) {
    }


}
