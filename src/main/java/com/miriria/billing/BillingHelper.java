package com.miriria.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.miriria.umeng.GoogleAnalyticsApp;

/**
 * Purchase state of the in-app products. Every check reads the one purchase record that the billing
 * service keeps; without a recorded purchase the user is unpaid.
 */
public final class BillingHelper {
    /** Set only when the billing service reports a purchase. */
    public static final String PREF_PURCHASED = "pref_billing_purchased";

    private BillingHelper() {
    }

    public static boolean isPurchased(Context context) {
        if (context == null) {
            return false;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(PREF_PURCHASED, false);
    }

    public static boolean isPremium(Context context) {
        return isPurchased(context);
    }

    public static boolean isPremiumUser(Context context) {
        return isPurchased(context);
    }

    public static boolean isPrimeUser(Context context) {
        return isPurchased(context);
    }

    public static boolean isPro(Context context) {
        return isPurchased(context);
    }

    public static boolean isAdFree(Context context) {
        return isPurchased(context);
    }

    public static boolean isAdsRemoved(Context context) {
        return isPurchased(context);
    }

    /** Purchasers get no promotional pushes. */
    public static boolean isPushBlocked(Context context) {
        return isPurchased(context);
    }

    public static boolean isAdsPro() {
        return isPurchased(GoogleAnalyticsApp.getAppContext());
    }

    /** The billing service is not reachable here, so nothing can be bought. */
    public static boolean isBillingAvailable() {
        return false;
    }
}
