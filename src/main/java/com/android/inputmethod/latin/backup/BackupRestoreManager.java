/*
 * Backs up and restores keyboard data: quick-response phrases from preferences, the clipboard list
 * from an app-private file, and words in the platform user dictionary. The static start methods
 * send an operation code to BackupAndRestoreService, and backupToCloud hands an ApplyData request
 * to DriveManager. DriveManager reports back through the inner DriveCallback, which forwards
 * results to the single public listener and stops the service when the callback's context is that
 * service. A downloaded backup is copied into the local backup folder and then parsed by
 * restoreFromFile, which writes each part back. The instance is a lazily created singleton that
 * keeps the application context.
 */
package com.android.inputmethod.latin.backup;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.backup.entity.BackupData;
import com.android.inputmethod.latin.backup.entity.UserDictionary;
import com.android.inputmethod.latin.settings.KeyToneSettings;
import com.android.inputmethod.latin.utils.ExternalStorage;
import com.android.inputmethod.latin.utils.LocaleUtils;
import com.common.google.ApplyData;
import com.common.google.DriveException;
import com.common.google.DriveManager;
import com.common.google.drive.entity.GoogleDriveFile;
import com.facebook.internal.Utility;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.brinefen.keyboard.R;

import emoji.keyboard.emoticonkeyboard.extras.EventTracker;
import emoji.keyboard.emoticonkeyboard.utils.UserDictionaryUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BackupRestoreManager {
    /**
     * Local folder for backup files; getBackupFilePath builds names inside it with a ".bk"
     * extension.
     */
    public static final String BACKUP_DIR = KeyToneSettings.ROOT_DIR + "backup";
    static final String TAG = "c";
    private static BackupRestoreManager sInstance = null;
    private Context context;

    /**
     * Set directly by callers; every DriveCallback method checks it for null before calling it.
     */
    public BackupListener listener;

    /*===============================singleton, constructor===============================*/
    private BackupRestoreManager(Context context) {
        this.context = context;
    }




    /*===============================methods===============================*/
    public static BackupRestoreManager getInstance(Context context) {
        // Double-checked creation keeps the lock off the common path. The application context is
        // stored so a passed-in activity is not retained by the singleton.
        if (sInstance == null) {
            synchronized (BackupRestoreManager.class) {
                if (sInstance == null) {
                    sInstance = new BackupRestoreManager(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    /**
     * The extra "extra_backup_restore" selects the operation: 0 for backup, 1 for restore and 2
     * for delete. On Android O and later the service is started as a foreground service, which the
     * platform requires to call startForeground promptly.
     */
    public static void startBackup(Context context) {
        Intent intent = new Intent(context, BackupAndRestoreService.class);
        intent.putExtra("extra_backup_restore", 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public static void startRestore(Context context) {
        Intent intent = new Intent(context, BackupAndRestoreService.class);
        intent.putExtra("extra_backup_restore", 1);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * Besides operation code 2, the delete request carries the target name under
     * "extra_delete_file".
     */
    public static void startDeleteFile(Context context, String fileName) {
        Intent intent = new Intent(context, BackupAndRestoreService.class);
        intent.putExtra("extra_backup_restore", 2);
        intent.putExtra("extra_delete_file", fileName);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public static String getBackupFilePath(String fileName) {
        // For example, "mybackup" becomes BACKUP_DIR + "/mybackup.bk".
        return BACKUP_DIR + File.separator + fileName + ".bk";
    }

    public final String getCloudFilePath(String fileName) {
        // Builds "/<root folder>/<sub folder>/<name>.bk" from the same folder-name resources that
        // backupToCloud passes to ApplyData.
        return File.separator + context.getResources().getString(R.string.cloud_root_folder_name) +
                File.separator + context.getResources().getString(R.string.cloud_sub_folder_name) +
                File.separator + fileName + ".bk";
    }

    /**
     * Returns the text between the last separator and the last dot. For "/a/b/file.bk" the
     * separator index is 5 and the dot index is 9, giving "file". If the dot does not come after
     * the last separator, as with "a/b" (dotPosition 0) or "dir.x/file", the whole path is
     * returned unchanged. Null or empty input gives "".
     */
    public static String getFileNameWithoutExtension(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        int dotPosition, separatorPosition;
        if (path.contains(File.separator)) {
            separatorPosition = Math.max(0, path.lastIndexOf(File.separator) + 1);
            separatorPosition = Math.min(path.length() - 1, separatorPosition);
        } else {
            separatorPosition = 0;
        }
        if (path.contains(".")) {
            dotPosition = Math.min(path.length() - 1, path.lastIndexOf('.'));
        } else {
            dotPosition = 0;
        }


        return separatorPosition < dotPosition ? path.substring(separatorPosition, dotPosition) : path;
    }

    public final void restoreFromFile(Context context, String fileName) {
        // A missing file ends the restore silently, with no listener call.
        File originalFile = new File(fileName);
        if (!originalFile.exists()) {
            return;
        }
        try {
            FileInputStream fileInputStream = new FileInputStream(originalFile);
            // The bytes are decoded once at the end, so no character is split between chunks.
            ByteArrayOutputStream builder = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length;
            while ((length = fileInputStream.read(buffer)) != -1) {
                builder.write(buffer, 0, length);
            }
            fileInputStream.close();
            Gson gson = new Gson();
            BackupData backupData = gson.fromJson(builder.toString(), new TypeToken<BackupData>() {
            }.getType());
            // A null result, such as from an empty file, skips every restore step.
            if (backupData == null) {
                return;
            }

            // restore QuickResponse
            if (backupData != null) {
                // Written only when the backup holds at least one phrase, so an empty backed-up
                // list leaves the current phrases in place. The key matches the one
                // getQuickResponseList reads.
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                List<String> quickResponseList = backupData.getQuickResponseList();
                if (quickResponseList != null && !quickResponseList.isEmpty()) {
                    gson = new Gson();
                    String quickResponseListString = gson.toJson(quickResponseList);
                    prefs.edit().putString("pref_quick_response_list", quickResponseListString).apply();
                }
            }
            // restore clip_text_list
            if (backupData != null) {
                // A non-empty backup list replaces the whole in-memory clipboard, and the
                // broadcast tells listeners it changed.
                List<LatinIME.ClipText> clipTextList = backupData.getClipTextList();
                if (clipTextList != null && !clipTextList.isEmpty()) {
                    LatinIME.mClipArray.clear();
                    LatinIME.mClipArray.addAll(clipTextList);
                    Intent intent = new Intent("action_restore_clipboard");
                    context.sendBroadcast(intent);
                }
            }

            // restore user dictionary
            restoreUserDictionaries(context, backupData);

        } catch (IOException | JsonParseException e) {
            // Read and parse failures are only logged; any part already written before the failure
            // stays restored.
            e.printStackTrace();
        }
    }

    public final void backupToCloud(Context context) {
        try {
            // The new DriveCallback replaces any listener previously assigned on the DriveManager
            // instance, and the outcome arrives through its methods rather than as a return value.
            DriveManager driveManager = DriveManager.getInstance();
            ApplyData applyData = new ApplyData(3, "", "", "",
                    context.getResources().getString(R.string.cloud_root_folder_name),
                    context.getResources().getString(R.string.cloud_sub_folder_name), "");
            driveManager.listener = new DriveCallback(context, applyData);
            driveManager.applyAction(applyData);
        } catch (DriveException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the phrase list stored as JSON in the default preferences. A missing value or
     * malformed JSON both yield a new empty list instead of an exception.
     */
    final List<String> getQuickResponseList(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String quickResponseListString = prefs.getString("pref_quick_response_list", "");
        List<String> quickResponseList;
        if (!TextUtils.isEmpty(quickResponseListString)) {
            try {
                Gson gson = new Gson();
                quickResponseList = gson.fromJson(quickResponseListString, new TypeToken<List<String>>() {
                }.getType());
            } catch (JsonSyntaxException e) {
                quickResponseList = new ArrayList<>();
            }
        } else {
            quickResponseList = new ArrayList<>();
        }
        return quickResponseList;
    }

    /**
     * Reads the app-private clipboard file whole and parses it as a JSON list of ClipText. Any
     * IOException, including a missing file, yields an empty list.
     */
    final List<LatinIME.ClipText> getClipTextList(Context context) {
        try {
            FileInputStream fis = context.openFileInput("clip_text_list_file");
            ByteArrayOutputStream builder = new ByteArrayOutputStream();
            int length;
            byte[] buffer = new byte[1024];
            while ((length = fis.read(buffer)) != -1) {
                builder.write(buffer, 0, length);
            }
            fis.close();
            Gson gson = new Gson();
            return gson.fromJson(builder.toString(),
                    new TypeToken<ArrayList<LatinIME.ClipText>>() {
                    }.getType());
        } catch (IOException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Queries id, word and locale of every row in the platform user dictionary. A null cursor
     * yields an empty list, and duplicates are judged by UserDictionary's equals.
     */
    static List<UserDictionary> getUserDictionaries(Context context) {
        List<UserDictionary> userDictionaries = new ArrayList<>();
        ContentResolver cr = context.getContentResolver();
        String[] projection = new String[]{
                android.provider.UserDictionary.Words._ID,
                android.provider.UserDictionary.Words.WORD,
                android.provider.UserDictionary.Words.LOCALE
        };
        Cursor cursor = cr.query(android.provider.UserDictionary.Words.CONTENT_URI, projection, null, null, null);
        if (cursor == null) {
            return userDictionaries;
        }
        if (cursor.moveToFirst()) {
            do {
                String id = cursor.getString(cursor.getColumnIndex(android.provider.UserDictionary.Words._ID));
                String word = cursor.getString(cursor.getColumnIndex(android.provider.UserDictionary.Words.WORD));
                String locale = cursor.getString(cursor.getColumnIndex(android.provider.UserDictionary.Words.LOCALE));
                UserDictionary userDictionary = new UserDictionary();
                userDictionary.setId(id);
                userDictionary.setWord(word);
                userDictionary.setLocale(locale);
                if (!userDictionaries.contains(userDictionary)) {
                    userDictionaries.add(userDictionary);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return userDictionaries;
    }

    /**
     * Adds each backed-up word that the existing dictionary does not already contain. The existing
     * list is read once before the loop, so two equal entries in the backup are each checked only
     * against the words present at the start.
     */
    private static void restoreUserDictionaries(Context context, BackupData backupData) {
        if (backupData == null) {
            return;
        }
        List<UserDictionary> userDictionaries = backupData.getUserDictionaryList();
        if (userDictionaries != null && !userDictionaries.isEmpty()) {
            List<UserDictionary> existedUserDictionaries = getUserDictionaries(context);
            for (UserDictionary userDictionary : userDictionaries) {
                if (!existedUserDictionaries.contains(userDictionary)) {
                    UserDictionaryUtils.addWord(context, userDictionary.getWord(), null,
                            LocaleUtils.toLocale(userDictionary.getLocale()));
                }
            }
        }
    }

    /*===============================interfaces===============================*/
    public interface BackupListener {
        /**
         * Called with the ApplyData file name after a successful cloud action.
         */
        void onBackupFinished(String fileName);

        /**
         * Called with the listing delivered to DriveCallback.onChildrenListed.
         */
        void onRestoreFinished(List<GoogleDriveFile> files);

        /**
         * Called with the requested file name after a download has been handled, whether or not
         * the local copy was non-empty.
         */
        void onFileRestored(String fileName);

        /**
         * Receives the message from DriveCallback.onError.
         */
        void onError(String errorMessage);
    }


    /*===============================callback===============================*/
    final class DriveCallback implements DriveManager.DriveListener {
        private Context context;
        /**
         * The request this callback answers; its file name names the local copy and is passed to
         * the listener.
         */
        private ApplyData driveFile;

        DriveCallback(Context context, ApplyData applyData) {
            this.driveFile = applyData;
            this.context = context;
        }

        /**
         * Logs success, notifies the listener, then stops the service when the service started the
         * action.
         */
        @Override
        public final void onSuccess() {
            EventTracker.trackEvent(this.context, "BR_Backup_Success");
            if (BackupRestoreManager.this.listener != null) {
                BackupRestoreManager.this.listener.onBackupFinished(driveFile.fileName);
            }
            if (context instanceof BackupAndRestoreService) {
                ((BackupAndRestoreService) context).stopSelf();
            }
        }

        /**
         * Only stops the service; the listener is not told of the failure.
         */
        @Override
        public final void onFailure() {
            if (context instanceof BackupAndRestoreService) {
                ((BackupAndRestoreService) context).stopSelf();
            }
        }

        @Override
        public final void onChildrenListed(List<GoogleDriveFile> driveFileList) {
            EventTracker.trackEvent(context, "BR_Restore_Success");
            if (BackupRestoreManager.this.listener != null) {
                BackupRestoreManager.this.listener.onRestoreFinished(driveFileList);
            }
            if (context instanceof BackupAndRestoreService) {
                ((BackupAndRestoreService) context).stopSelf();
            }
        }

        /**
         * The download is first copied under the requested name, so restoreFromFile reads the
         * local copy rather than the downloaded path.
         */
        @Override
        public final void onDownloaded(String filename) {
            // Copies the download to the local backup path named after the requested file, deletes
            // the downloaded copy, then restores from the local copy. A failed delete is only
            // logged and does not stop the restore. A null path (the file was not found or could
            // not be opened) ends the operation as a failure.
            if (filename == null) {
                onFailure();
                return;
            }
            String destFileName = getBackupFilePath(driveFile.fileName);
            ExternalStorage.copyFile(filename, destFileName);
            File cloudFile = new File(filename);
            if (cloudFile.exists()) {
                try {
                    if (cloudFile.isDirectory()) {
                        Utility.deleteDirectory(cloudFile);
                    } else {
                        // Checked before the delete so a failed delete can report a missing file
                        // separately from a file that exists but cannot be removed.
                        boolean filePresent = cloudFile.exists();
                        if (!cloudFile.delete()) {
                            if (!filePresent) {
                                throw new FileNotFoundException("File does not exist: " + cloudFile);
                            }
                            String errorMessage = "Unable to delete file: " + cloudFile;
                            throw new IOException(errorMessage);
                        }
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            File copiedFile = new File(destFileName);
            // Restores only from a copy that exists and is not empty; an empty or failed copy
            // skips restoring but still reaches the listener below.
            if (copiedFile.exists() && ExternalStorage.getFileSize(copiedFile) > 0) {
                // restore
                restoreFromFile(context, destFileName);
            }

            if (BackupRestoreManager.this.listener != null) {
                BackupRestoreManager.this.listener.onFileRestored(driveFile.fileName);
            }
            if (context instanceof BackupAndRestoreService) {
                ((BackupAndRestoreService) context).stopSelf();
            }
        }

        @Override
        public final void onError(String str) {
            if (BackupRestoreManager.this.listener != null) {
                BackupRestoreManager.this.listener.onError(str);
            }
        }
    }
}
