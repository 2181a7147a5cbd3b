package com.brinefen.keyboard.extras;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Shares a downloaded image file through the system chooser, the way ShareHelper shares GIFs.
 */
public final class ImageShareHelper {

    private ImageShareHelper() {
    }

    public static void shareImage(Context context, File imageFile) {
        if (imageFile == null || !imageFile.exists()) {
            return;
        }
        Uri uri = Build.VERSION.SDK_INT >= 24
                ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", imageFile)
                : Uri.fromFile(imageFile);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/png");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(Intent.createChooser(shareIntent, null));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
