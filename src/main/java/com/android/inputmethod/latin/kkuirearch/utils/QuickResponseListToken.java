/*
 * Gson type token for reading a JSON array as a List of String; the constructor argument is not
 * kept.
 */
package com.android.inputmethod.latin.kkuirearch.utils;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public final class QuickResponseListToken extends TypeToken<List<String>> {
    public QuickResponseListToken(ToolbarSettings paramToolbarSettings) {
    }
}
