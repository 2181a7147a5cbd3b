package com.android.inputmethod.latin.kkuirearch.utils;

import android.content.Context;
import android.preference.PreferenceManager;

import com.brinefen.keyboard.R;

/**
 * Start-up work of the application: stores the default values of the keyboard's top-bar settings,
 * so the keyboard reads them before the settings screen was ever opened.
 */
public final class AppInitializer {
    private static AppInitializer instance;
    private final Context context;

    private AppInitializer(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AppInitializer getInstance(Context context) {
        if (instance == null) {
            instance = new AppInitializer(context);
        }
        return instance;
    }

    public void initialize() {
        // Writes only values that are not stored yet, and only once.
        PreferenceManager.setDefaultValues(context, R.xml.prefs_top_bar_settings, false);
    }
}
