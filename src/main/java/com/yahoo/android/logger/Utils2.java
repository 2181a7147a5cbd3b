/*
 * Static helpers that read app and device details through a Context for building beacon URLs. They
 * cover package name, label, version name, current activity name and network state. Package and
 * version names are cached in static fields after the first successful lookup, so later calls
 * ignore the context passed in. The label is looked up again on every call.
 */
package com.yahoo.android.logger;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public final class Utils2 {

    private static String packageName;
    private static String versionName;

	/**
	 * If the lookup throws, the error is logged and null is returned. The cache stays empty, so
	 * the next call tries again.
	 */
	public static String getPackageName(Context context) {
        try {
            if (packageName == null) {
                packageName = context.getPackageName();
            }
        } catch (Exception e) {
            Log.e("Utils", "Exeception retreiving app package name");
        }
        return packageName;
    }
    /**
     * Returns the empty string when the lookup or the cast to String fails.
     */
    public static String getAppLabel(Context context) {
        String appLabel = "";
        try{
            final PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            appLabel = (String) pm.getApplicationLabel(ai);
        }catch (Exception e){
            Log.e("Utils","Exeception retreiving app label");
        }
        return  appLabel;
    }

    /**
     * A missing package caches "0.0.0", so that fallback is returned for the rest of the process.
     */
    public static String getVersionName(Context context) {
        if (versionName == null) {
            try {
                PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(getPackageName(context), 0);
                versionName = pkgInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                versionName = "0.0.0";
            }
        }
        return versionName;
    }

    /**
     * True only when an active network exists and reports itself connected.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService
                (Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Contexts that are not an Activity, such as an application context, yield an empty string.
     */
    public static String getActivityName(Context context) {
        if (context instanceof Activity) {
            return ((Activity) context).getLocalClassName();
        } else {
            return "";
        }
    }
}
