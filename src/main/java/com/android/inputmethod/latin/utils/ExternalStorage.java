/*
 * Wraps file work on shared storage: a mount check, writing a byte array to a named file,
 * streaming one file to another, and reading a file's length. Writing and copying first create any
 * missing parent folders. Both log an IOException as a warning instead of throwing it, so a caller
 * learns of a failure only by checking the resulting file, for instance with getFileSize.
 */
package com.android.inputmethod.latin.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files on shared storage. Failures are logged; callers check the files they expect.
 */
public final class ExternalStorage {
    private static final String TAG = "ExternalStorage";

    private ExternalStorage() {
    }

    public static boolean isAvailable() {
        // True only in the MEDIA_MOUNTED state; a read-only mount reports a different state and
        // gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Writes the bytes to dir/name, making dir first; an existing file is replaced. */
    public static void writeFile(final byte[] data, final String dir, final String name) {
        final File folder = new File(dir);
        // The result of mkdirs is not used; when the folder can't be made, opening the stream
        // below throws and the failure ends in the log.
        folder.mkdirs();
        try {
            final OutputStream out = new FileOutputStream(new File(folder, name));
            try {
                out.write(data);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.w(TAG, "Cannot write " + name + " in " + dir, e);
        }
    }

    public static void copyFile(final String srcPath, final String destPath) {
        final File dest = new File(destPath);
        if (dest.getParentFile() != null) {
            dest.getParentFile().mkdirs();
        }
        try {
            final InputStream in = new FileInputStream(srcPath);
            try {
                final OutputStream out = new FileOutputStream(dest);
                try {
                    // Copies in 8 KB blocks until read returns -1; a 20,000-byte file takes reads
                    // of 8192, 8192 and 3616 bytes.
                    final byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Log.w(TAG, "Cannot copy " + srcPath + " to " + destPath, e);
        }
    }

    /** Length in bytes, 0 for a missing file. */
    public static long getFileSize(final File file) {
        return file.length();
    }
}
