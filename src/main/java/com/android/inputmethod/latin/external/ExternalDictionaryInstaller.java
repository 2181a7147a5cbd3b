/*
 * Installs a dictionary file from the device's Download folder. showDictionaryPicker keeps only
 * files whose header DictionaryFileUtils can read. With none it shows a notice, with one it goes
 * straight to confirmInstall, and with several it offers a chooser. confirmInstall reads the
 * header again, lists its attributes under a title naming the locale, and on OK copies the file to
 * a temp path before renaming it to the main dictionary path for that locale. Copy or rename
 * errors appear in an error dialog.
 */
package com.android.inputmethod.latin.external;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;

import com.android.inputmethod.latin.DictionaryPaths;
import com.android.inputmethod.latin.StreamUtils;
import com.android.inputmethod.latin.makedict.MakedictFile;
import com.android.inputmethod.latin.utils.DictionaryFileUtils;
import com.android.inputmethod.latin.utils.LocaleUtils;
import com.brinefen.keyboard.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class ExternalDictionaryInstaller {
    /**
     * Computed once, when the class is loaded, from the external storage root.
     */
    static final String downloadPath = Environment.getExternalStorageDirectory().getPath()
                + "/Download";

    /**
     * Show a dialog that lets the user pick a dictionary from the download folder.
     *
     * @param context A context to use for the dialog.
     */
    public static void showDictionaryPicker(final Context context) {
        // listFiles returns null when the folder is missing, unreadable or not a directory, which
        // the check below handles.
        final File[] externalFilesDir = new File(downloadPath).listFiles();
        final List<String> externalDictFiles = new ArrayList<String>();

        if (null != externalFilesDir) {
            for (File file : externalFilesDir) {
                // Files with no readable header are skipped, so other downloads never appear. Only
                // the names are kept, and confirmInstall rebuilds each path from downloadPath.
                final MakedictFile.DictionaryHeader header = DictionaryFileUtils.readHeaderOrNull(file);

                if (null != header) {
                    externalDictFiles.add(file.getName());
                }
            }
        }

        final String[] externalDictFilesArray =
                externalDictFiles.toArray(new String[0]);

        if (0 == externalDictFilesArray.length) {
            new AlertDialog.Builder(context)
                    .setMessage(R.string.read_external_dictionary_no_files_message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            // The dialog closes itself on a button press.
                        }
                    })
                    .create()
                    .show();
        } else if (1 == externalDictFilesArray.length ) {
            confirmInstall(context, downloadPath, externalDictFilesArray[0]);
        } else {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.read_external_dictionary_multiple_files_title)
                    .setItems(externalDictFilesArray, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            // which is the index of the tapped row in the array passed to
                            // setItems.
                            confirmInstall(context, downloadPath,
                                    externalDictFilesArray[which]);
                        }
                    })
                    .create().show();
        }
    }

    public static void confirmInstall(final Context context, final String path
            , final String filename) {
        // The header is read again here because callers pass only a folder and a file name.
        final File file = new File(path, filename.toString());
        final MakedictFile.DictionaryHeader header = DictionaryFileUtils.readHeaderOrNull(file);
        final StringBuilder message = new StringBuilder();
        final String description = header.getLocaleString();
        // Each attribute becomes a "key = value" line, in the iteration order of the attribute
        // map.
        for(final String key : header.options.attributes.keySet()) {
            message.append(key + " = " + (String) header.options.attributes.get(key));
            message.append("\n");
        }
        // The header's locale string is turned into a Locale and named in the user's current
        // default language for the dialog title.
        final String dictName = LocaleUtils.toLocale(description).getDisplayName(Locale.getDefault());
        final String title =
                String.format(context.getString(R.string.read_external_dictionary_confirm_install_message),
                        dictName);
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // Use a temporary file, so that any previous dictionary is kept
                        // until success, and it will be automatically cleaned up upon
                        // failure.
                        File tempFile = null;
                        BufferedOutputStream out = null;
                        try {
                            // Both the final path and the temp path are keyed by "main:" plus the
                            // locale, so installing a file replaces that locale's main dictionary.
                            final String finalFilename =
                                    DictionaryFileUtils.getDictionaryFilePath("main:"
                                                    + header.getLocaleString(), header.getLocaleString(),
                                            context);
                            final String code = "main:" + header.getLocaleString();
                            final String tempFilename = DictionaryPaths.getTempFilePath(code, context);
                            tempFile = new File(tempFilename);

                            // Delete the temp file before copy, in case there is a stale
                            // file still here.
                            tempFile.delete();

                            out = new BufferedOutputStream(new FileOutputStream(tempFile));
                            final InputStream source = new BufferedInputStream(
                                    new FileInputStream(file));
                            try {
                                StreamUtils.copy(source, out);
                            } finally {
                                source.close();
                            }
                            // Flushed so all buffered bytes reach the temp file before it is
                            // renamed; the stream itself is closed in the finally block.
                            out.flush();

                            final File finalFile = new File(finalFilename);
                            // How renameTo treats an existing target depends on the platform, so
                            // the old dictionary is removed first. From this point until the
                            // rename succeeds, there is no file at the final path.
                            finalFile.delete();
                            if (!tempFile.renameTo(finalFile)) {
                                throw new IOException("Can't move the file to its final name");
                            }
                        } catch (IOException e) {
                            // Only IOException is turned into this dialog, with the exception text
                            // as its message.
                            new AlertDialog.Builder(context).setTitle(R.string.error)
                                    .setMessage(e.toString()).setPositiveButton(
                                    android.R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(final DialogInterface errorDialog,
                                                final int errorWhich) {
                                            // The dialog closes itself on a button press.
                                        }
                                    })
                                    .create().show();
                        } finally {
                            try {
                                if (out != null) out.close();
                                // After a successful rename nothing exists at the temp path, so
                                // this delete only matters when the copy or the rename failed.
                                if (tempFile != null) tempFile.delete();
                            } catch (IOException e) {
                                // Can't do much about that
                            }
                        }
                        // The confirm dialog is closed on both success and IOException, after the
                        // cleanup in finally.
                        dialog.dismiss();
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(final DialogInterface dialog) {
                    }
                }).create().show();
    }
}
