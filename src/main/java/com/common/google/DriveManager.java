/*
 * Runs Google Drive folder and file requests through the Drive client that SignInManager builds
 * when an account is set. applyAction puts a new DriveCallback that holds the ApplyData on that
 * client, then starts by looking up the root folder. Each callback method takes the next step: it
 * creates the root or sub folder when one is missing, then uploads, deletes, lists or queries a
 * file in the sub folder. Outcomes go to the public listener field, read at the moment each
 * callback arrives. The client holds one callback, so each applyAction replaces the callback of
 * any request still running.
 */
package com.common.google;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.common.google.drive.CreateFolderContinuation;
import com.common.google.drive.CreateFolderFailureListener;
import com.common.google.drive.CreateFolderSuccessListener;
import com.common.google.drive.ChildFolderFailureListener;
import com.common.google.drive.ChildFolderSuccessListener;
import com.common.google.drive.DownloadFailureListener;
import com.common.google.drive.DownloadSuccessListener;
import com.common.google.drive.entity.GoogleDriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.miriria.umeng.GoogleAnalyticsApp;

import java.util.ArrayList;
import java.util.List;

public class DriveManager {

    private static final String logTag = "d";

    public DriveListener listener;
    Context context = GoogleAnalyticsApp.getAppContext();
    SignInManager signInManager;

    /**
     * Copied lazily from SignInManager.driveClient, and null until some sign-in path has set an
     * account.
     */
    com.common.google.drive.DriveManager driveClient;
    static DriveManager instance;
    static Object lock = new Object();


    DriveManager() throws DriveException {
        signInManager = SignInManager.getInstance(context);
    }

    /**
     * The lock makes one instance for the process; every caller gets the same object and the same
     * listener field.
     */
    public static DriveManager getInstance() throws DriveException {
        synchronized (lock) {
            if (instance == null) {
                instance = new DriveManager();
            }
        }

        return instance;
    }

    /**
     * Returns false until SignInManager.setAccount has run, for example through isSignedIn or a
     * sign-in. SignInManager never replaces its client once built, so the copy stays valid.
     */
    private boolean ensureDriveClient() {
        if (driveClient == null) {
            driveClient = signInManager.driveClient; //look like there is only one google drive manager
        }

        return driveClient != null;
    }

    /**
     * Action codes: 0 uploads into the sub folder, 1 deletes one file from it, 3 lists it and 4
     * looks up one file in it. Code 2 and any other value start no Drive work.
     */
    public final void applyAction (ApplyData data) {
        // Without a client no callback is installed and no DriveListener method is called; only
        // the toast shows the failure.
        if(!ensureDriveClient()) {
            Toast.makeText(context, " no drive manager ", Toast.LENGTH_LONG).show();
            return;
        }

        // Installed before the first lookup, so that the lookup's result reaches this request's
        // ApplyData.
        driveClient.callback = new DriveCallback(data);
        switch (data.action){
            case 0: { // upload into the sub folder
                driveClient.findRootFolder(data.rootFolderName);
                break;
            }
            case 1: { // delete a file from the sub folder
                driveClient.findRootFolder(data.rootFolderName);
                break;
            }
            case 2: {
                break;
            }
            case 3: { // list the sub folder
                driveClient.findRootFolder(data.rootFolderName);
                break;
            }
            case 4: { // look up a file in the sub folder
                driveClient.findRootFolder(data.rootFolderName);
                break;
            }
        }
    }

    /**
     * Carries one ApplyData through the whole chain and writes the folder ids into it, so sharing
     * one ApplyData between requests would mix their ids.
     */
    final class DriveCallback implements com.common.google.drive.DriveManager.DriveClientCallback {
        final ApplyData data;
        DriveCallback(ApplyData data) {
            this.data = data;
        }

        @Override
        public final void onRootFolderChecked(boolean exist, DriveId rootFolder) {
            Log.v(logTag, " onQueryRootFolderComplete " + exist + " SubFolder: " + data.subFolderName + " action: " + data.action);
            // Found: the root id is kept, because a missing sub folder must be created under it.
            // Then the sub folder is looked up by name.
            if (exist) {
                data.rootFolderId = rootFolder;
                driveClient.findChildFolder(rootFolder, data.subFolderName);
            }
            else {
                // create the root folder under the drive root
                String rootFolderName = data.rootFolderName;
                // When the resource client is null the request ends here and the listener is not
                // called.
                if (driveClient.driveClient != null) {
                    // The creation starts from the Drive root folder. CreateFolderContinuation
                    // gets the name to create, and the success and failure listeners are built on
                    // driveClient.
                    driveClient.driveClient.getRootFolder()
                            .continueWithTask(new CreateFolderContinuation(driveClient, rootFolderName))
                            .addOnSuccessListener(new CreateFolderSuccessListener(driveClient))
                            .addOnFailureListener(new CreateFolderFailureListener(driveClient));
                }
            }
        }

        @Override
        public final void onChildFolderChecked(boolean exist, DriveId subFolder) {
            Log.v(logTag, " onQueryFolderInFolderComplete " + exist + " action: " + data.action);
            if (exist) {
                data.subFolderId = subFolder;
                // Example: fileName "notes" and fileNamePrefix "txt" give the title "notes.txt"
                // for delete and lookup. Upload gets the two parts separately.
                if (data.action == 0) {
                    driveClient.uploadFile(subFolder, data.sourceFile, data.fileName
                            , data.fileNamePrefix, data.mimeType);
                }
                else if (data.action == 1)
                    driveClient.deleteFile(subFolder, data.fileName + "." + data.fileNamePrefix);
                else if (data.action == 3)
                    driveClient.listChildFiles(subFolder);
                else if ( data.action == 4) {
                    // The query matches only children of subFolder that have exactly this title
                    // and are not in the trash. DownloadSuccessListener also receives the title.
                    String title = data.fileName + "." + data.fileNamePrefix;
                    Query query = new Query.Builder()
                            .addFilter(Filters.and(Filters.in(SearchableField.PARENTS, subFolder),
                                    Filters.eq(SearchableField.TITLE, title),
                                    Filters.eq(SearchableField.TRASHED, Boolean.FALSE)))
                            .build();
                    driveClient.driveClient.queryChildren(subFolder.asDriveFolder(), query)
                            .addOnSuccessListener(new DownloadSuccessListener(driveClient, title))
                            .addOnFailureListener(new DownloadFailureListener(driveClient));
                }
            }
            else {
                // create the sub folder inside the root folder
                DriveId rootFolderId = data.rootFolderId;
                String subFolderName = data.subFolderName;
                if (driveClient.driveClient != null) {
                    DriveFolder parent = rootFolderId.asDriveFolder();
                    // The folder mime type makes Drive create a folder rather than a plain file.
                    MetadataChangeSet changeSet = new MetadataChangeSet.Builder().setTitle(subFolderName)
                            .setMimeType("application/vnd.google-apps.folder").build();
                    driveClient.driveClient.createFolder(parent, changeSet)
                            .addOnSuccessListener(new ChildFolderSuccessListener(driveClient))
                            .addOnFailureListener(new ChildFolderFailureListener(driveClient));
                }
            }
        }

        @Override
        public final void onBooleanReceived(boolean exist) {
            // Only logged; no listener method follows from it.
            Log.v(logTag, " onQueryFileInFolderComplete " + exist + " action: " + data.action);
        }

        @Override
        public final void onFolderCreated(DriveId rootFolder) {
            Log.v(logTag, " onCreateRootFolderComplete " + rootFolder + " action: " + data.action);
            // A null id means the root folder could not be created. The chain stops, and only
            // onFailure is reported.
            if (rootFolder == null) {
                if (listener != null) {
                    listener.onFailure();
                }
            }
            else {
                data.rootFolderId = rootFolder;
                // Continues as if the root had been found: the sub folder is looked up, and
                // created in turn if missing.
                driveClient.findChildFolder(data.rootFolderId, data.subFolderName);
            }
        }

        @Override
        public final void onChildFolderCreated(DriveId folder) {
            Log.v(logTag, " onCreateFolderInFolderComplete " + folder + " action: " + data.action);
            if (folder == null) {
                if (listener != null) {
                    listener.onFailure();
                }
            }
            else {
                data.subFolderId = folder;
                // A new folder is empty, so only upload and list continue. For actions 1 and 4 the
                // chain ends here without any listener call.
                if (data.action == 0) {
                    driveClient.uploadFile(folder, data.sourceFile, data.fileName
                            , data.fileNamePrefix, data.mimeType);
                }
                else if (data.action == 3)
                    driveClient.listChildFiles(folder);
            }
        }

        @Override
        public final void onFileUpdated(DriveId file) {
            Log.v(logTag, " onCreateFileInFolderComplete " + file + " action: " + data.action);
            // Upload result: a null id maps to onFailure, any other id to onSuccess.
            if (listener != null) {
                if (file == null)
                    listener.onFailure();
                else
                    listener.onSuccess();
            }
        }

        @Override
        public final void onStringReceived(String error) {
            // The message string is passed on unchanged.
            if (listener != null)
                listener.onError(error);
        }

        @Override
        public final void onDownloadCompleted(String filePath) {
            Log.v(logTag, " onDownloadComplete ");
            if (listener != null)
                listener.onDownloaded(filePath);
        }

        @Override
        public final void onChildFilesLoaded(Bundle data) {
            Log.v(logTag, " onListFolderChildComplete ");
            // A null bundle is dropped without telling the listener. Otherwise the files are read
            // from the "listFolderChild" entry, which is null if that key is absent.
            if (listener != null && data != null) {
                ArrayList<GoogleDriveFile> files = data.getParcelableArrayList("listFolderChild");
                listener.onChildrenListed(files);
            }
        }
    }

    /**
     * Final results of applyAction arrive here. Failures to create a folder also come through
     * onFailure.
     */
    public interface DriveListener {
        void onSuccess();
        void onFailure();
        void onError(String message);
        void onDownloaded(String filePath);
        void onChildrenListed(List<GoogleDriveFile> files);

    }
}
