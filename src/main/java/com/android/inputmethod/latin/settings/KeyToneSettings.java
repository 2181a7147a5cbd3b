package com.android.inputmethod.latin.settings;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Environment;

/**
 * Key sound, vibration and theme-prompt preferences, and the folders the keyboard keeps its files
 * in. A stored value of -1 (or no value) means the system default.
 */
public final class KeyToneSettings {
    public static final String ROOT_DIR = Environment.getExternalStorageDirectory().getPath()
            + "/EmojiKeyboard/";
    public static final String WALLPAPER_DIR = ROOT_DIR + "wallpaper/";
    public static final String cachePath = ROOT_DIR + "cache/";

    public static final String PREF_SOUND_ON = "sound_on";
    public static final String PREF_VIBRATE_ON = "vibrate_on";
    public static final String PREF_KEYPRESS_SOUND_VOLUME = "pref_keypress_sound_volume";
    public static final String PREF_VIBRATION_DURATION_SETTINGS = "pref_vibration_duration_settings";
    private static final String PREF_THEME_PROMPT = "pref_theme_prompt_enabled";

    private static final float DEFAULT_KEYPRESS_VOLUME = -1.0f;
    private static final int DEFAULT_VIBRATION_DURATION = -1;

    private KeyToneSettings() {
    }

    public static boolean isSoundOn(SharedPreferences prefs, Resources res) {
        return prefs.getBoolean(PREF_SOUND_ON, false);
    }

    public static boolean isKeySoundEnabled(SharedPreferences prefs, Resources res) {
        return isSoundOn(prefs, res);
    }

    /** Vibration duration can be set only while vibration is on. */
    public static boolean isVibrationDurationEnabled(SharedPreferences prefs, Resources res) {
        return prefs.getBoolean(PREF_VIBRATE_ON, true);
    }

    /** Key press volume from 0 to 1, or -1 for the system default. */
    public static float getKeypressVolume(SharedPreferences prefs, Resources res) {
        return prefs.getFloat(PREF_KEYPRESS_SOUND_VOLUME, getDefaultKeypressVolume(res));
    }

    public static float getDefaultKeypressVolume(Resources res) {
        return DEFAULT_KEYPRESS_VOLUME;
    }

    /** Vibration duration in milliseconds, or -1 for the system default. */
    public static int getVibrationDuration(SharedPreferences prefs, Resources res) {
        return prefs.getInt(PREF_VIBRATION_DURATION_SETTINGS, getDefaultVibrationDuration(res));
    }

    public static int getDefaultVibrationDuration(Resources res) {
        return DEFAULT_VIBRATION_DURATION;
    }

    public static boolean isThemePromptEnabled(SharedPreferences prefs) {
        return prefs.getBoolean(PREF_THEME_PROMPT, true);
    }

    public static void disableThemePrompt(SharedPreferences prefs) {
        prefs.edit().putBoolean(PREF_THEME_PROMPT, false).apply();
    }
}
