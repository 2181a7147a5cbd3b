/*
 * Gson type token that lets JSON be read as an ordered LinkedHashMap from String keys to
 * ExtraInfo; the constructor argument is not kept.
 */
package com.android.inputmethod.latin.kkuirearch.utils;

import com.android.inputmethod.latin.kkuirearch.extras.ExtraInfo;
import com.google.gson.reflect.TypeToken;

import java.util.LinkedHashMap;

public final class ArtPackageMapToken extends TypeToken<LinkedHashMap<String, ExtraInfo>> {
    public ArtPackageMapToken(ToolbarSettings paramToolbarSettings) {
    }
}
