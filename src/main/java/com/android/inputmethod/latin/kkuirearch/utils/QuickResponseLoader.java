/*
 * Collects quick-response phrase arrays from this app and from the packages listed in a
 * preference, on a background thread started when the single instance is made. Each package's
 * "qr_category_name" array names categories, and each name is also the name of the string array
 * holding that category's phrases. Nothing is locked, so readers should wait for loadThread to end
 * before reading responseMap.
 */
package com.android.inputmethod.latin.kkuirearch.utils;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import emoji.keyboard.emoticonkeyboard.resources.ThemeResources;

/**
 * Reads the quick-response phrases of this app and of the installed message packages once, on a
 * thread of its own. responseMap maps a category name ("qr_category_name" entries) to its phrases;
 * it is complete when loadThread has finished. The first package that has a category wins.
 */
public final class QuickResponseLoader {
    /**
     * Created once; later calls return the same instance and start no second load.
     */
    private static QuickResponseLoader instance;

    /**
     * A plain HashMap written from the loader thread with no locking.
     */
    public final Map<String, String[]> responseMap = new HashMap<>();
    public Thread loadThread;

    private QuickResponseLoader(final Context context) {
        loadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> packageNames = new ArrayList<>();
                // The app's own package goes first, so its categories take precedence over those
                // of any message package.
                packageNames.add(context.getPackageName());
                String qrPackages = PreferenceManager.getDefaultSharedPreferences(context)
                        .getString("pref_qr_package_collection", "");
                if (!TextUtils.isEmpty(qrPackages)) {
                    List<String> names = new Gson().fromJson(qrPackages,
                            new TypeToken<List<String>>() {
                            }.getType());
                    // Gson returns null for the JSON literal null, which would otherwise fail in
                    // addAll.
                    if (names != null) {
                        packageNames.addAll(names);
                    }
                }
                for (String pkg : packageNames) {
                    String[] categories = ThemeResources.loadStringArray(context, pkg, "qr_category_name");
                    // A package that lacks the category array is skipped rather than ending the
                    // loop.
                    if (categories == null) {
                        continue;
                    }
                    for (String category : categories) {
                        // First one wins: if the app and a package both define "greetings", the
                        // app's phrases stay and the package's are never loaded.
                        if (TextUtils.isEmpty(category) || responseMap.containsKey(category)) {
                            continue;
                        }
                        String[] phrases = ThemeResources.loadStringArray(context, pkg, category);
                        if (phrases != null) {
                            // A category whose phrase array cannot be loaded is left out, and a
                            // later package may still supply it.
                            responseMap.put(category, phrases);
                        }
                    }
                }
            }
        }, "QuickResponseLoader");
        loadThread.start();
    }

    public static synchronized QuickResponseLoader getInstance(Context context) {
        if (instance == null) {
            // The application context keeps the long-lived thread from holding on to an activity.
            instance = new QuickResponseLoader(context.getApplicationContext());
        }
        return instance;
    }
}
