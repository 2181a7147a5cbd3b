package com.android.inputmethod.latin.utils;

/**
 * Sorts a subtype, by its name and extra value, into the levels of SubtypeLocaleInfo: a phone
 * (number pad) layout, a basic layout, or an advanced one.
 */
public final class LocaleLevelUtils {
    private LocaleLevelUtils() {
    }

    public static boolean isPhoneLevel(final String name) {
        return name != null && name.toLowerCase().contains("phone");
    }

    public static boolean isBasicLevel(final String name) {
        return name != null && name.toLowerCase().contains("basic");
    }

    public static boolean isAdvancedLevel(final String name, final String extraValue) {
        return (name != null && name.toLowerCase().contains("advanced"))
                || (extraValue != null && extraValue.toLowerCase().contains("advanced"));
    }
}
