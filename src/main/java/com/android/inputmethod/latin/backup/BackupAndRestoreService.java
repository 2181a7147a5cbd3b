/*
 * Runs backup, Google Drive restore and Drive delete requests off the main thread. onStartCommand
 * turns the "extra_backup_restore" extra into a Message whose what is the operation (0 backup, 1
 * restore, 2 delete) and posts it to a handler on a background HandlerThread created in onCreate,
 * so requests run one at a time in arrival order. A backup serializes the data the preferences
 * select to JSON with Gson, writes it as a .bk file under BackupRestoreManager.BACKUP_DIR, and
 * uploads it. Restore and delete pass a file name to DriveManager. Every Drive request first sets
 * a BackupRestoreManager.DriveCallback as the shared DriveManager's listener, then applies the
 * action.
 */
package com.android.inputmethod.latin.backup;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.inputmethod.latin.backup.entity.BackupData;
import com.android.inputmethod.latin.utils.ExternalStorage;
import com.common.google.ApplyData;
import com.common.google.DriveException;
import com.common.google.DriveManager;
import com.common.google.drive.DriveFileUtils;
import com.google.gson.Gson;
import com.brinefen.keyboard.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BackupAndRestoreService extends Service {
    /**
     * Also serves as the worker thread's name and as the notification channel id and name.
     */
    private static final String logTag = "BackupAndRestoreService";
    /**
     * Holds the service itself from onCreate on; the handler uses it for preferences, resources
     * and manager lookups.
     */
    private Context appContext;
    private BackupServiceHandler handler;

    @Override
    public void onCreate(){
        super.onCreate();
        this.appContext = this;
        // The thread is started before getLooper, because HandlerThread.getLooper only waits for a
        // looper once the thread is running.
        HandlerThread currentThread = new HandlerThread(logTag, Process.THREAD_PRIORITY_BACKGROUND);
        currentThread.start();
        Looper currentLooper = currentThread.getLooper();
        handler = new BackupServiceHandler(currentLooper);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused, so clients reach the service only through startService with the
        // operation extra.
        throw new UnsupportedOperationException("Not yet implemented");
    }



    @Override
    public int onStartCommand( Intent operationIntent, int flags, int startId ){
        // On O and later the service goes into the foreground before any work, including for a
        // null intent. From 8.1 on its notification needs a channel.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(logTag, logTag, NotificationManager.IMPORTANCE_MIN);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
            startForeground(1, new Notification.Builder(this, logTag)
                    .setSmallIcon(getApplicationInfo().icon)
                    .build());
        }
        // A sticky service can be restarted by the system with a null intent; then nothing is
        // queued, but the foreground start above has already run.
        if(operationIntent == null) return Service.START_STICKY;
        // A missing extra gives -1, which is still posted and then ignored by the handler's
        // default case.
        final int operationType = operationIntent.getIntExtra("extra_backup_restore", -1);
        Message msg = new Message();
        msg.what = operationType;
        // Only a delete carries a payload: the file path, which case 2 casts back from obj.
        if( 2 == operationType ){
            msg.obj = operationIntent.getStringExtra( "extra_delete_file" );
        }
        handler.sendMessage(msg);
        return START_STICKY;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }
    final class BackupServiceHandler extends Handler {
        public BackupServiceHandler(final Looper targetLooper){
            super(targetLooper);
        }
        @Override
        public final void handleMessage(Message msg){
            switch(msg.what){
                case 0:
                    Date currentTime = new Date();
                    // The name is taken from local time to the second, so two backups in the same
                    // second get the same name. It has no colons, which FAT storage refuses.
                    final String fileName = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(currentTime).trim();
                    BackupRestoreManager allManager = BackupRestoreManager.getInstance(appContext);
                    Context dataContext = BackupAndRestoreService.this.appContext;
                    BackupData allData = new BackupData();
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(dataContext);
                    // Each part is included when its preference was never set; a false flag leaves
                    // that part out of BackupData, so for example turning off the clipboard flag
                    // backs up only quick responses and user dictionaries.
                    if (prefs.getBoolean("need_backup_quick_response", true)) {
                        allData.setQuickResponseList(allManager.getQuickResponseList(dataContext));
                    }
                    if (prefs.getBoolean("need_backup_clipboard", true)) {
                        allData.setClipTextList(allManager.getClipTextList(dataContext));
                    }
                    if (prefs.getBoolean("need_backup_user_dictionary", true)) {
                        allData.setUserDictionaryList(BackupRestoreManager.getUserDictionaries(dataContext));
                    }
                    final String content = new Gson().toJson(allData);
                    boolean isBackupSuccess = false;
                    // The file is written only for non-empty JSON on available external storage,
                    // and success is judged by whether the file exists afterwards.
                    if (!TextUtils.isEmpty(content)) {
                        boolean isMemoryAvailable = ExternalStorage.isAvailable();
                        if (isMemoryAvailable) {
                            ExternalStorage.writeFile(content.getBytes(), BackupRestoreManager.BACKUP_DIR, fileName + ".bk");
                            File backupFile = new File(BackupRestoreManager.BACKUP_DIR, fileName + ".bk");
                            isBackupSuccess = backupFile.exists();
                        } else {
                            Log.d(BackupRestoreManager.TAG, "SDCard not exist");
                        }
                    }
                    // The upload starts only once the local file is confirmed. The ApplyData codes
                    // used in this handler are 0 here, 4 for restore and 1 for delete; each passes
                    // the base name with "bk" as a separate extension, plus the two cloud folder
                    // names from resources.
                    if (isBackupSuccess) {
                        //request google drive save
                        BackupRestoreManager driveManager = BackupRestoreManager.getInstance(appContext);
                        Context uploadContext = BackupAndRestoreService.this.appContext;
                        try {
                            DriveManager uploader = DriveManager.getInstance();
                            ApplyData uploadData = new ApplyData(0, BackupRestoreManager.getBackupFilePath(fileName), fileName, "bk",
                                    uploadContext.getResources().getString(R.string.cloud_root_folder_name),
                                    uploadContext.getResources().getString(R.string.cloud_sub_folder_name),
                                    DriveFileUtils.getMimeType(BackupRestoreManager.getBackupFilePath(fileName)));
                            // The listener is set on the shared DriveManager before applyAction, so it
                            // is in place when the result arrives.
                            uploader.listener = driveManager.new DriveCallback(uploadContext, uploadData);
                            uploader.applyAction(uploadData);
                        } catch (DriveException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 1:
                    // The restore target is the name stored under
                    // "pref_backup_google_latest_file"; when it is empty, nothing is requested.
                    String latestFile = PreferenceManager.getDefaultSharedPreferences(BackupAndRestoreService.this.appContext)
                            .getString("pref_backup_google_latest_file", "");
                    if (!TextUtils.isEmpty(latestFile)) {
                        BackupRestoreManager.getInstance(appContext);
                        String restoreName = BackupRestoreManager.getFileNameWithoutExtension(latestFile);
                        final BackupRestoreManager googleManager = BackupRestoreManager.getInstance(appContext);
                        Context restoreContext = BackupAndRestoreService.this.appContext;
                        try {
                            DriveManager restorer = DriveManager.getInstance();
                            // The local path and MIME type are left empty, since the file is
                            // fetched from Drive rather than uploaded.
                            ApplyData restoreData = new ApplyData(4, "", restoreName, "bk",
                                    restoreContext.getResources().getString(R.string.cloud_root_folder_name),
                                    restoreContext.getResources().getString(R.string.cloud_sub_folder_name), "");
                            restorer.listener = googleManager.new DriveCallback(restoreContext, restoreData);
                            restorer.applyAction(restoreData);
                        } catch (DriveException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 2:
                    // Set by onStartCommand from "extra_delete_file"; it is null when that extra
                    // was absent.
                    final String deletePath = (String)msg.obj;
                    final BackupRestoreManager fileManager = BackupRestoreManager.getInstance(appContext);
                    Context deleteContext = BackupAndRestoreService.this.appContext;
                    BackupRestoreManager.getInstance(appContext);
                    String deleteName = BackupRestoreManager.getFileNameWithoutExtension(deletePath);
                    try {
                        DriveManager remover = DriveManager.getInstance();
                        ApplyData deleteData = new ApplyData(1, "", deleteName, "bk",
                                deleteContext.getResources().getString(R.string.cloud_root_folder_name),
                                deleteContext.getResources().getString(R.string.cloud_sub_folder_name), "");
                        remover.listener = fileManager.new DriveCallback(deleteContext, deleteData);
                        remover.applyAction(deleteData);
                    } catch (DriveException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
