package emoji.keyboard.emoticonkeyboard.utils;

import android.content.Context;

import emoji.keyboard.emoticonkeyboard.resources.ThemeResources;

public final class PackageResourceUtils {

    private PackageResourceUtils() {
    }

    /** The named string array of an installed package; null when it has none. */
    public static String[] getStringArray(Context context, String packageName, String resName) {
        return ThemeResources.loadStringArray(context, packageName, resName);
    }
}
