// Stand-in for the in-app billing library, which no registry serves. There is no billing service on
// this machine: nothing can be bought, so every check answers unpaid. Only a test's own call to
// setPurchased (the stand-in's member) marks the user as paid, for that process.
package com.miriria.billing;

import android.content.Context;

public final class BillingHelper {
    private static volatile boolean purchased;

    private BillingHelper() {
    }

    /** The stand-in's own member: a test marks the user as paid (or unpaid again). */
    public static void setPurchased(boolean paid) {
        purchased = paid;
    }

    public static boolean isBillingAvailable() {
        return false;
    }

    public static boolean isPurchased(Context context) {
        return purchased;
    }

    public static boolean isPremium(Context context) {
        return purchased;
    }

    public static boolean isPremiumUser(Context context) {
        return purchased;
    }

    public static boolean isPrimeUser(Context context) {
        return purchased;
    }

    public static boolean isPro(Context context) {
        return purchased;
    }

    public static boolean isAdsPro() {
        return purchased;
    }

    public static boolean isAdFree(Context context) {
        return purchased;
    }

    public static boolean isAdsRemoved(Context context) {
        return purchased;
    }

    public static boolean isPushBlocked(Context context) {
        return purchased;
    }
}
