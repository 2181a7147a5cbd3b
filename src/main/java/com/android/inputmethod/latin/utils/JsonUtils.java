package com.android.inputmethod.latin.utils;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public final class JsonUtils {
    private static final String TAG = "JsonUtils";

    private JsonUtils() {
    }

    /**
     * The items of a JSON array: Strings, Integers (or other JSON values). A string that is not
     * a JSON array gives an empty list.
     */
    public static List<Object> parseList(final String json) {
        final List<Object> list = new ArrayList<Object>();
        try {
            final JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                list.add(array.get(i));
            }
        } catch (JSONException e) {
            Log.w(TAG, "Not a JSON array: " + json, e);
        }
        return list;
    }
}
