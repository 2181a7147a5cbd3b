package emoji.keyboard.emoticonkeyboard.sticker;

import android.content.Context;
import android.graphics.drawable.Drawable;

import emoji.keyboard.emoticonkeyboard.resources.ThemeResources;

/**
 * Tells sticker packs apart from other packages and reads their preview images.
 */
public final class StickerPackageChecker {
    private static final String STICKER_PACKAGE_PART = ".sticker.";

    private StickerPackageChecker() {
    }

    /** Sticker packs are named like "com.example.sticker.name". */
    public static boolean isStickerPackage(String packageName) {
        return packageName != null && packageName.contains(STICKER_PACKAGE_PART);
    }

    /** A preview image of the pack, e.g. "preview_top"; null when the pack has none. */
    public static Drawable getPreviewDrawable(Context context, String packageName, String previewName) {
        return ThemeResources.loadDrawable(context, packageName, previewName);
    }
}
