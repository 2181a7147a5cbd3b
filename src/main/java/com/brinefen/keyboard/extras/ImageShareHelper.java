package com.brinefen.keyboard.extras;

import android.content.Context;

import emoji.keyboard.emoticonkeyboard.extras.ShareHelper;

import java.io.File;

/**
 * Shares a downloaded image file through the system chooser, the way ShareHelper shares GIFs.
 */
public final class ImageShareHelper {

    private ImageShareHelper() {
    }

    public static void shareImage(Context context, File imageFile) {
        if (imageFile == null) {
            return;
        }
        ShareHelper.shareWithChooser(context, imageFile, "image/png");
    }
}
