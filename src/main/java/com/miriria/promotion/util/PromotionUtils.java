/*
 * Static helpers for the keyboard's promotion and ad logic. Network and package checks feed the
 * gate in isAdAllowed, which several alias methods expose under other names. savePromotionInfo
 * stores a promotion as JSON in default SharedPreferences under "pref_app_promotion_info" and sets
 * related flags. tryShowPromotion later reads that key, re-checks the network and installed
 * packages, logs an event and hands the promotion to AdPopupManager. The remaining helpers convert
 * dp to pixels, start the shuffle loading screen, choose the top-bar ad config by installed
 * version and load density-sized icons.
 */
package com.miriria.promotion.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.ImageView;

import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.kkuirearch.utils.ShuffleLoadingActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.common.firebase.config.RemoteConfigManager;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.brinefen.keyboard.R;
import com.miriria.promotion.entity.NativeAppPromotion;
import com.miriria.widget.AdPopupManager;

import java.util.Arrays;

import emoji.keyboard.emoticonkeyboard.extras.EventTracker;

public final class PromotionUtils {
    public static final String TAG = "a";
	/**
	 * Opens the URL with an ACTION_VIEW intent, letting the system pick the app that handles its
	 * scheme.
	 */
	public static void openUrl(Context context, String url){
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.setData(Uri.parse(url));
		context.startActivity(intent);
	}


    /**
     * Returns true as soon as any network from getAllNetworkInfo is CONNECTED; a null context, a
     * missing service or an empty list gives false.
     */
    public static boolean isNetworkConnected(Context context){
        if(context == null)
            return false;
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(connMgr == null)
            return false;
        NetworkInfo[] info = connMgr.getAllNetworkInfo();
        if (info != null && info.length > 0) {
            for (int i = 0; i < info.length; i++) {
                if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
	}

    /**
     * 是否安装了某个包名
     *
     * @param pckName 要检测的包名
     * @return true为安装了，false为未安装
     */
    public static boolean isPackageInstalled(Context context, String pckName) {
        // Relies on getPackageInfo throwing NameNotFoundException for an absent package; the
        // exception is swallowed, pckInfo stays null and the result is false.
        PackageInfo pckInfo = null;
        try {
            pckInfo = context.getPackageManager()
                    .getPackageInfo(pckName, 0);
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        if (pckInfo != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Alias of isNetworkConnected; isAppInstalled below likewise just forwards to
     * isPackageInstalled.
     */
    public static boolean isNetworkAvailable(Context context) {
        return isNetworkConnected(context);
    }

    public static boolean isAppInstalled(Context context, String pckName) {
        return isPackageInstalled(context, pckName);
    }

    /**
     * Takes the first three characters of the network operator string, and an empty operator gives
     * null. Any exception is swallowed and also gives null, including substring on a string
     * shorter than three characters.
     */
    private static String getMcc(Context context){
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);

            String operator = tm.getNetworkOperator();

            if (operator != null && !TextUtils.isEmpty(operator)) {
                return operator.substring(0, 3);
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Ads are refused when the package named below is installed. Otherwise they are allowed only
     * when getMcc yields null or empty, or exactly "460". An operator string starting "460"
     * therefore allows ads, while one starting with any other three digits blocks them.
     */
    public static boolean isAdAllowed(Context context){
        if(isPackageInstalled(context, "com.emojifamily.emoji.keyboard.tool.adunlocker")){return false;}

        String mcc = getMcc(context);
        boolean isAdAllowed = TextUtils.isEmpty(mcc) || "460".equals(mcc);

        return isAdAllowed;
    }

    /**
     * This method and isPromotionActive return isAdAllowed unchanged, and the five methods after
     * them return its negation, so all seven switch together.
     */
    public static boolean isPromotionEnabled(Context context) {
        return isAdAllowed(context);
    }

    public static boolean isPromotionActive(Context context) {
        return isAdAllowed(context);
    }

    public static boolean isPromotionDisabled(Context context) {
        return !isAdAllowed(context);
    }

    public static boolean isDisabled(Context context) {
        return !isAdAllowed(context);
    }

    public static boolean isAdFree(Context context) {
        return !isAdAllowed(context);
    }

    public static boolean shouldHideSearch(Context context) {
        return !isAdAllowed(context);
    }

    public static boolean isSearchDisabled(Context context) {
        return !isAdAllowed(context);
    }

	/**
	 * Converts dp to pixels using the display density and truncates toward zero; for example, 33
	 * dp at density 1.5 gives 49.5, returned as 49.
	 */
	public static int dpToPx(Resources res, int height) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, res.getDisplayMetrics());
	}
	
	/**
	 * FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an Activity, such as the
	 * input method service, where starting an activity without the flag throws.
	 */
	public static void startShuffleLoading(Context context){
		Intent intent = new Intent(context, ShuffleLoadingActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * convertDimension, getScaledSize and scaleDimension all forward to dpToPx; triggerShuffle and
	 * showShuffle forward to startShuffleLoading.
	 */
	public static int convertDimension(Resources res, int height) {
		return dpToPx(res, height);
	}

	public static int getScaledSize(Resources res, int height) {
		return dpToPx(res, height);
	}

	public static int scaleDimension(Resources res, int height) {
		return dpToPx(res, height);
	}

	public static void triggerShuffle(Context context) {
		startShuffleLoading(context);
	}

	public static void showShuffle(Context context) {
		startShuffleLoading(context);
	}

    /**
     * Reads the stored JSON before overwriting it so the old and new promotions can be compared. A
     * syntax error in the new JSON leaves the stored value and flags untouched, while one in the
     * old JSON just leaves oldAd null. Flags change only when the new promotion differs from the
     * old one or there is no old one, since compareTo(null) also returns 0.
     */
    public static void savePromotionInfo(LatinIME latinIME, String jsonString) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(latinIME);
        String oldAdJson = pref.getString("pref_app_promotion_info", "");

        NativeAppPromotion newAd = null;
        NativeAppPromotion oldAd = null;

        try {
            Gson gson = new Gson();
            newAd = gson.fromJson(jsonString, NativeAppPromotion.class);
            // Written only after fromJson returns, so invalid JSON never replaces the stored
            // promotion.
            pref.edit().putString("pref_app_promotion_info", jsonString).apply();

            if(!TextUtils.isEmpty(oldAdJson)){
                Gson oldGson = new Gson();
                oldAd = oldGson.fromJson(oldAdJson, NativeAppPromotion.class);
            }
        }
        catch (JsonSyntaxException e) {
        }

        // compareTo returns 0 when the promotions differ
        if (newAd == null || newAd.compareTo(oldAd) != 0) {
            return;
        }

        // A toggle of exactly "on" sets the turn-on flag; any other value, including null, clears
        // it.
        if (newAd.toggle != null && newAd.toggle.equals("on")) {
            pref.edit().putBoolean("pref_app_promotion_turn_on", true).apply();

            // A changed or newly named package counts as a new promotion and resets both shown
            // flags to false; for example, apppkg going from "a" to "b" resets them, while a
            // change to the toggle alone keeps them.
            boolean promotionChanged = (oldAd != null && !TextUtils.equals(newAd.apppkg, oldAd.apppkg));
            promotionChanged = promotionChanged || (oldAd == null && newAd.apppkg != null);

            if (promotionChanged) {
                pref.edit().putBoolean("pref_app_promotion_show_in_app", false).apply();
                pref.edit().putBoolean("pref_app_promotion_show_in_emoji", false).apply();
            }

            // Only the first image URL is preloaded into Glide's cache, decoded as a GIF without
            // animation.
            if(newAd.imageurls != null && newAd.imageurls.length > 0){
                String imgUrl = newAd.imageurls[0];
                if(imgUrl != null){
                    Glide.with(latinIME).load(imgUrl).asGif().dontAnimate().preload();
                }
            }
        } else {
            pref.edit().putBoolean("pref_app_promotion_turn_on", false).apply();
        }
    }

    /**
     * Returns whether the stored promotion was shown. It checks, in order, that the JSON exists
     * and parses, the network is connected, and apppkg is non-empty and not installed. It then
     * checks that no hidepkgs entry is installed and, for inApp only, that showpkgs lists the
     * current package. With inApp, showpkgs ["x","y"] and current package "z", the result is false
     * even if every other check passed.
     */
    public static boolean tryShowPromotion(LatinIME latinIME, boolean inApp) {
        boolean shouldShow = false;

        try {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(latinIME);
            String adJson = pref.getString("pref_app_promotion_info", "");
            NativeAppPromotion ad = null;

            if (!TextUtils.isEmpty(adJson)) {
                try {
                    Gson gson = new Gson();
                    ad = gson.fromJson(adJson, NativeAppPromotion.class);
                }
                catch (JsonSyntaxException e) {
                }

                shouldShow = (ad != null && isNetworkConnected(latinIME ) && !TextUtils.isEmpty(ad.apppkg) && !isPackageInstalled(latinIME , ad.apppkg));

                if (shouldShow) {
                    boolean verConflict = false;

                    if (ad.hidepkgs != null && ad.hidepkgs.length > 0) {
                        for (String adHidepkg : ad.hidepkgs) {
                            if (isPackageInstalled(latinIME , adHidepkg)) {
                                verConflict = true;
                                break;
                            }
                        }
                    }

                    shouldShow = shouldShow && !verConflict;

                    if(shouldShow){
                        if(inApp){
                            String curPkg = latinIME.getCurrentPackage();
                            shouldShow = shouldShow && (ad.showpkgs != null && ad.showpkgs.length > 0) && Arrays.asList(ad.showpkgs).contains(curPkg);
                        }
                    }
                }
            }

            if (shouldShow) {
                // The event name follows the call site, app or emoji, unless the promoted package
                // is one of the two named below, which each get their own event name.
                String eventName = (inApp ? "native_app_promotion_app" : "native_app_promotion_emoji");
                if("com.link.messages.sms".equals(ad.apppkg)){
                    eventName = "Message_popup_promotion_show";
                }else if("com.textfun.text.free.call".equals(ad.apppkg)){
                    eventName = "TextFun_popup_promotion_show";
                }
                EventTracker.logEvent(latinIME , eventName);
                AdPopupManager.getInstance(latinIME ).showAd(1, ad);
            }
        }
        catch (Exception e) {
            // Any exception is printed and shouldShow is returned as it stood, so a failure after
            // it became true, such as in logging or showAd, still returns true.
            e.printStackTrace();
        }

        return shouldShow;
    }
    /**
     * Alias of tryShowPromotion.
     */
    public static boolean showPromotion(LatinIME latinIME, boolean inApp) {
        return tryShowPromotion(latinIME, inApp);
    }

    public static boolean isTopBarAdsEnabled(Context context){

        // An installed version below the topbar_ads_added_version resource reads the old-user
        // remote config key, and any other version reads the new-user key. Only the exact string
        // "1" enables ads; for example, installed 40 against resource 45 reads
        // keyboard_top_ads_is_enabled_old_user.
        int currVersion = EventTracker.getInstalledVersion(context);

        int addVersion = context.getResources().getInteger(R.integer.topbar_ads_added_version);

        boolean isEnabled = "1".equals(currVersion < addVersion ?
                RemoteConfigManager.getInstance().remoteConfig.getString("keyboard_top_ads_is_enabled_old_user") :
                RemoteConfigManager.getInstance().remoteConfig.getString("keyboard_top_ads_is_enabled_new_user"));

        return isEnabled;
    }

    public static void loadIcon(final Context mContext, final ImageView view, String imgUrl) {
        // The square target size comes from the default display density: below 320 dpi it is 50
        // px, exactly 320 dpi gives 70 px, and anything higher gives 100 px, so a 480 dpi screen
        // requests 100x100.
        int iconSize;

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        if (metrics.densityDpi < 320) {
            iconSize = 50;
        } else if (metrics.densityDpi == 320) {
            iconSize = 70;
        } else {
            iconSize = 100;
        }
        final Point point = new Point(iconSize, iconSize);
        try {
            // The bitmap is set on the view when Glide delivers it; an IllegalArgumentException
            // from starting the load is printed and the view is left as it was.
            Glide.with(mContext ).load(imgUrl).asBitmap().into(new SimpleTarget(point.x, point.y) {

                @Override
                public void onResourceReady(Object o, GlideAnimation glideAnimation) {
                    Bitmap bt = (Bitmap) o;
                    view.setImageBitmap(bt);
                }
            });

        }catch (IllegalArgumentException e){
            e.printStackTrace();
        }
    }

}
