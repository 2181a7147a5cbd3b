/*
 * Gson type token for reading a JSON array as a List of StickerInfo; the constructor argument is
 * not kept.
 */
package com.android.inputmethod.latin.kkuirearch.utils;

import com.google.gson.reflect.TypeToken;
import com.miriria.promotion.entity.StickerInfo;

import java.util.List;

public final class StickerListToken extends TypeToken<List<StickerInfo>> {
    public StickerListToken(ToolbarSettings paramToolbarSettings) {
    }
}
