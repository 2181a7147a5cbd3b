/*
 * Holds SDK settings in process-wide static state: string parameters in a concurrent map keyed by
 * "appid", "hspart", "hsimp", "type" and others, plus a locale and an initialized flag. Each
 * setter writes one key. getParams hands out a snapshot copy that callers can serialize, and
 * setParams restores a whole map, but only into an empty store.
 */
package com.yahoo.search.yhssdk.settings;

import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Store all the settings of the SDK, for easy retrievals
 *
 */
public final class SdkSettingsStore {
    private static final ConcurrentHashMap<String, String> params;
    private static Locale locale;
    /**
     * Set only through markInitialized and never cleared; it is separate from the flag kept by
     * SearchSDKSettings.
     */
    private static boolean initialized = false;

    static {
        params = new ConcurrentHashMap<>();
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void markInitialized() {
        initialized = true;
    }

    public static HashMap<String, String> getParams() {
        // Returns a HashMap copy, so later writes to the store don't show in it, and the copy is
        // Serializable for a Bundle.
        return new HashMap<>(params);
    }

    public static void setAppId(String appId) {
        params.put("appid", appId);
    }

    /**
     * The bulk restore is skipped once any key exists, so values already written by the settings
     * builder win over a saved snapshot.
     */
    public static void setParams(HashMap<String, String> params) {
        if (SdkSettingsStore.params.isEmpty()) {
            SdkSettingsStore.params.putAll(params);
        }
    }

    public static void setHsPart(String hsPart) {
        params.put("hspart", hsPart);
    }

    public static void setHsImp(String hsImp) {
        params.put("hsimp", hsImp);
    }

    public static void setType(String type) {
        params.put("type", type);
    }

    public static String getAppId() {
        return params.get("appid");
    }

    public static String getHsPart() {
        return params.get("hspart");
    }

    public static String getHsImp() {
        return params.get("hsimp");
    }

    public static String getType() {
        return params.get("type");
    }

    public static String getFlurryAdSpace() {
        return params.get("flurry_ad_space");
    }

    public static String getFlurryAdKey() {
        return params.get("flurry_ad_key");
    }

    public static Locale getLocale() {
        return locale;
    }

    public static void setLocale(Locale locale) {
        SdkSettingsStore.locale = locale;
    }
}
