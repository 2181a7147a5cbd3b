/*
 * Builds a Locale from a string of up to three parts separated by underscores.
 */
package com.android.inputmethod.latin.utils;

import java.util.Locale;

public final class LocaleUtils {
    private LocaleUtils() {
    }

    /** A locale from its string form: "en", "en_US" or "en_US_POSIX". */
    public static Locale toLocale(final String localeString) {
        // The limit of 3 keeps any further underscores in the variant, so "en_US_POSIX_X" gives
        // the variant "POSIX_X".
        final String[] parts = localeString.split("_", 3);
        switch (parts.length) {
            case 1:
                return new Locale(parts[0]);
            case 2:
                return new Locale(parts[0], parts[1]);
            default:
                return new Locale(parts[0], parts[1], parts[2]);
        }
    }
}
