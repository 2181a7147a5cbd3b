package com.android.inputmethod.latin.personalization;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The words and word pairs the user typed in one locale, kept in "userhistory.[locale].dict".
 */
public final class UserDictionary extends PredictionDictionaryBase {
    private static final String NAME = "userhistory";

    public UserDictionary(final Context context, final String locale,
            final SharedPreferences prefs) {
        super(context, locale, prefs, NAME, buildFilePath(NAME, locale));
    }
}
