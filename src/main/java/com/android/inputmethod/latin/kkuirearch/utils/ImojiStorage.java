package com.android.inputmethod.latin.kkuirearch.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.miriria.umeng.GoogleAnalyticsApp;

/**
 * Remembers where a downloaded Imoji sticker was saved, by Imoji id.
 */
public final class ImojiStorage {
    private static final String PREFS_NAME = "imoji_paths";

    private ImojiStorage() {
    }

    public static void saveImojiPath(Context context, String id, String path) {
        getPrefs(context).edit().putString(id, path).apply();
    }

    /** The saved path, or null when the sticker was not saved. */
    public static String getImojiPath(String id) {
        return getPrefs(GoogleAnalyticsApp.getAppContext()).getString(id, null);
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
