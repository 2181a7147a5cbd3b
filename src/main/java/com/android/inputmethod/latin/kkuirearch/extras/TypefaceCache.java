/*
 * Caches loaded Typeface objects in a static table keyed by package name joined to font path. A
 * font is loaded from a file when no package is given, and from the named package's assets
 * otherwise.
 */
package com.android.inputmethod.latin.kkuirearch.extras;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public final class TypefaceCache {

    private static Hashtable<String, Typeface> typefaceCache = new Hashtable<>();

    public static Typeface createTypeface(Context context, String packageName, String path) {
        // The key is plain concatenation, so a null package name produces a key beginning with
        // "null".
        String key = packageName + path;
        Typeface typeface = typefaceCache.get(key);
        if (typeface == null) {
            try {
                if (packageName == null || packageName.equalsIgnoreCase("")) {
                    typeface = Typeface.createFromFile(path);
                } else {
                    // Load the font from the assets of the given package
                    typeface = Typeface.createFromAsset(context.createPackageContext(packageName, 2).getAssets(), path);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A failed load returns null and caches nothing, so the next call with the same
                // key tries again.
                return null;
            }
            typefaceCache.put(key, typeface);
        }
        return typeface;
    }

}
