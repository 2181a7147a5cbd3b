package com.android.inputmethod.latin.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Sticker images kept in the assets of a sticker package (this app or an installed pack).
 */
public final class StickerAssets {
    private static final String TAG = "StickerAssets";

    private StickerAssets() {
    }

    /** File names in the package's asset folder, or null when the package or folder can't be read. */
    public static String[] listStickers(final Context context, final String packageName, final String dir) {
        try {
            return context.createPackageContext(packageName, 0).getAssets().list(dir);
        } catch (PackageManager.NameNotFoundException | IOException e) {
            Log.w(TAG, "No stickers in " + packageName, e);
            return null;
        }
    }

    public static String[] listAssets(final Context context, final String packageName, final String dir) {
        return listStickers(context, packageName, dir);
    }

    /** The bytes of dir/name in the package's assets, or null. */
    public static byte[] loadSticker(final Context context, final String packageName, final String dir,
            final String name) {
        try {
            final InputStream in = context.createPackageContext(packageName, 0).getAssets()
                    .open(dir + "/" + name);
            try {
                final ByteArrayOutputStream out = new ByteArrayOutputStream();
                final byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
                return out.toByteArray();
            } finally {
                in.close();
            }
        } catch (PackageManager.NameNotFoundException | IOException e) {
            Log.w(TAG, "Cannot read sticker " + name + " of " + packageName, e);
            return null;
        }
    }
}
