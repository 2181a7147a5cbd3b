package com.android.inputmethod.latin;

import android.Manifest;

/**
 * The runtime permissions needed to save stickers, GIFs, sounds and wallpapers to shared storage.
 */
public final class StoragePermissions {
    public static final String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    public static final String[] STORAGE_PERMISSIONS = PERMISSIONS;

    private StoragePermissions() {
    }
}
