package com.android.inputmethod.latin.utils;

import android.util.Log;

import com.android.inputmethod.latin.settings.KeyToneSettings;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Error reports of the keyboard: logged, and written to error.log in the keyboard's folder, added
 * to the end of it when append is true and replacing it otherwise.
 */
public final class ErrorLog {
    private static final String TAG = "ErrorLog";

    private ErrorLog() {
    }

    public static void write(String text, boolean append) {
        Log.e(TAG, text);
        File dir = new File(KeyToneSettings.ROOT_DIR);
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        FileWriter writer = null;
        try {
            writer = new FileWriter(new File(dir, "error.log"), append);
            writer.write(text);
            writer.write('\n');
        } catch (IOException e) {
            Log.w(TAG, "cannot write error.log", e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    // nothing more to do
                }
            }
        }
    }
}
