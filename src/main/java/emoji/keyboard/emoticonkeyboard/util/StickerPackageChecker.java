package emoji.keyboard.emoticonkeyboard.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import emoji.keyboard.emoticonkeyboard.resources.ThemeResources;

/**
 * Reads images, such as the tab icon, from a sticker pack.
 */
public final class StickerPackageChecker {

    private StickerPackageChecker() {
    }

    /** The named drawable of the package; null when it is missing. */
    public static Drawable loadDrawable(Context context, String packageName, String resName) {
        return ThemeResources.loadDrawable(context, packageName, resName);
    }
}
