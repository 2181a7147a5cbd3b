/*
 * Keeps SDK values in a private SharedPreferences file, reached through MavlSdkManager's context.
 * Before MavlSdkManager.initialize has run there is no context, so get returns the default and put
 * drops the write.
 */
package com.ixbenex.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences of the SDK. Values are read back in the type of the default given.
 */
public class MavlSpUtil {

    private static final String PREFS_NAME = "mavl_sdk_prefs";
    private static final MavlSpUtil INSTANCE = new MavlSpUtil();

    private MavlSpUtil() {
    }

    public static MavlSpUtil getInstance() {
        return INSTANCE;
    }

    private SharedPreferences getPrefs() {
        Context context = MavlSdkManager.getInstance().getContext();
        return context == null ? null : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The default's type picks the typed getter; for example, get("n", 0L) reads with getLong. If
     * the stored value has another type than the default, the typed getter throws
     * ClassCastException. With a null default or one of any other type, the raw stored object
     * comes back from getAll.
     */
    public Object get(String key, Object defValue) {
        SharedPreferences prefs = getPrefs();
        if (prefs == null || !prefs.contains(key)) {
            return defValue;
        }
        if (defValue instanceof Integer) {
            return prefs.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Long) {
            return prefs.getLong(key, (Long) defValue);
        } else if (defValue instanceof Boolean) {
            return prefs.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Float) {
            return prefs.getFloat(key, (Float) defValue);
        } else if (defValue instanceof String) {
            return prefs.getString(key, (String) defValue);
        }
        return prefs.getAll().get(key);
    }

    /**
     * Integer, Long, Boolean and Float keep their type, and null removes the key. Anything else, a
     * Double included, is stored as its string form, so a later get with a Double default returns
     * that string.
     */
    public void put(String key, Object value) {
        SharedPreferences prefs = getPrefs();
        if (prefs == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        // apply writes to disk in the background, but the new value is visible to get at once.
        editor.apply();
    }
}
