/*
 * Runs Google Drive file operations as a chain of asynchronous callbacks and reports the outcome
 * to one registered DriveListener. applyGoogleDrive installs a LocalDriveListener bound to the
 * request's ApplyData on the shared DriveManager. For CREATE, QUERY, DELETE and DONWLOAD it then
 * looks up the root folder by name. Each callback starts the next step: a missing root folder or
 * subfolder is created, and the found or created IDs are stored back into the ApplyData. Once the
 * subfolder is known, the requested create, query, download or delete runs. Folder creation
 * failures are reported as createFailed whatever the action.
 */
package com.welveren.google;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.welveren.google.drive.DriveManager;
import com.welveren.google.drive.entity.GoogleDriveFile;
import com.welveren.utils.Log;
import com.miriria.umeng.GoogleAnalyticsApp;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: drive helper to up or down the file or files information
 */
public class DriveHelper {
    /**
     * Context, client and manager are captured once in the constructor and kept for the
     * singleton's lifetime.
     */
    Context mContext;
    GoogleClient mClient;
    DriveManager mDriveManager;
    /**
     * One listener shared by all requests; when it is null, results are only logged.
     */
    DriveListener mDriveListener;

    public static final String KEY_LIST_FOLDER_CHILD = "listFolderChild";

    /**
     * get instance
     */
    static Object mCreateLock = new Object();
    /**
     * Stays null while construction throws, so each getInstance call retries until a Drive manager
     * exists.
     */
    static DriveHelper mInstance;

    /**
     * Creation happens under mCreateLock so concurrent first calls build at most one instance; the
     * DriveException from the constructor propagates to the caller.
     */
    public static DriveHelper getInstance() throws DriveException {
        synchronized (mCreateLock) {
            if (mInstance == null) {
                mInstance = new DriveHelper();
            }
        }
        return mInstance;
    }

    /**
     * constructor
     */
    DriveHelper() throws DriveException {
        mContext = GoogleAnalyticsApp.getAppContext();
        mClient = GoogleClient.getInstance(mContext);
        mDriveManager = mClient.getDriveManager();
        // GoogleClient.getDriveManager returns null until login has built a GoogleApiClient, so a
        // helper can only be created after login.
        if (mDriveManager == null) {
            throw new DriveException("no login");
        }
    }

    /**
     * set drive listener
     * @param listener
     */
    public void setDriveListener(DriveListener listener) {
        mDriveListener = listener;
    }

    /**
     * apply google drive's file operations
     * @param applyData
     */
    public void applyGoogleDrive(ApplyData applyData) {
        // A fresh listener per call ties every callback of this request to its own ApplyData,
        // which the callbacks fill with folder IDs.
        mDriveManager.setResultListener(new LocalDriveListener(applyData));
        switch (applyData.getAction()) {
            case ApplyData.CREATE:
                /**
                 * first we want to query the root folder by name
                 */
                mDriveManager.queryRootFolder(applyData.getRootFolderName());

                break;
            // QUERY, DELETE and DONWLOAD start the same way as CREATE; the action only matters
            // once the subfolder is known.
            case ApplyData.QUERY:
            	mDriveManager.queryRootFolder(applyData.getRootFolderName());
                break;
            case ApplyData.DELETE:
            	mDriveManager.queryRootFolder(applyData.getRootFolderName());
                break;
            // UPDATE starts no Drive call, so nothing reaches the listener for it.
            case ApplyData.UPDATE:
                break;
            case ApplyData.DONWLOAD:
            	mDriveManager.queryRootFolder(applyData.getRootFolderName());
                break;
            default:
                break;
        }
    }

    /**
     * drive operation listener
     */
    public static interface DriveListener {
        public void createDone();

        public void createFailed();
        
        public void deleteSuccess(String resultId);

        public void queryDone(List<GoogleDriveFile>list);

        public void downloadFinish(String fileName);
    }

    /**
     * local drive result listener
     */
    private class LocalDriveListener implements DriveManager.ResultListener {
        final ApplyData applyData;

        LocalDriveListener(ApplyData applyData) {
            this.applyData = applyData;
        }

        /**
         * First step of the chain: a found root records its ID and looks up the subfolder; a
         * missing root is created, even for query, download or delete.
         */
        @Override
        public void onQueryRootFolderComplete(boolean found, String rootFolderId) {
            Log.v(" onQueryRootFolderComplete " + found
                    + " SubFolder: " + applyData.getSubFolderName()
                    + " action: " + applyData.getAction());
            if (found) {
                applyData.setRootFolderNameId(rootFolderId);
                mDriveManager.querySubfolder(rootFolderId, applyData.getSubFolderName());
            } else {
                mDriveManager.createRootFolder(applyData.getRootFolderName());
            }
        }

        @Override
        public void onCreateRootFolderComplete(String folderId) {
        	Log.v(" onCreateRootFolderComplete " + folderId + " action: " + applyData.getAction());
            // An empty folder ID means creation failed; the chain stops here and createFailed is
            // reported for any action.
            if (TextUtils.isEmpty(folderId)) {
                if (mDriveListener != null) {
                    mDriveListener.createFailed();
                }
            } else {
                applyData.setRootFolderNameId(folderId);
                // With the new root stored, the chain rejoins the path taken when the root was
                // found.
                mDriveManager.querySubfolder(applyData.getRootFolderNameId(), applyData.getSubFolderName());
            }
        }

        @Override
        public void onQueryFolderInFolderComplete(boolean found, String subFolderId) {
        	Log.v(" onQueryFolderInFolderComplete " + found
        + " action: " + applyData.getAction());
            // Once the subfolder is known the action decides the final call; CREATE passes name
            // and suffix separately, while download and delete search by the joined name.
            if (found) {
                applyData.setSubFolderNameId(subFolderId);
                if (applyData.getAction() == ApplyData.CREATE) {
                	String tempStr =applyData.getFileName();
                    mDriveManager.createFileInFolder(subFolderId, applyData.getSourceFile(),
                    		tempStr,
                    		applyData.getFileNameSuffix(),
                            applyData.getMimeType());
                } else if (applyData.getAction() == ApplyData.QUERY) {
                	mDriveManager.querySpecifiedFolderChild(subFolderId);
                } else if (applyData.getAction() == ApplyData.DONWLOAD) {
                	mDriveManager.downloadSpecifiedFile(subFolderId,
                			applyData.getFileName() + "." + applyData.getFileNameSuffix());
                } else if (applyData.getAction() == ApplyData.DELETE) {
                	mDriveManager.deleteFile(subFolderId,
                			applyData.getFileName() + "." + applyData.getFileNameSuffix());
                }
            } else {
                // A missing subfolder is created under the root ID saved earlier, then
                // onCreateFolderInFolderComplete continues the action.
                mDriveManager.createSubfolder(applyData.getRootFolderNameId(),
                        applyData.getSubFolderName());
            }
        }

        @Override
        public void onCreateFolderInFolderComplete(String folderId) {
        	Log.v(" onCreateFolderInFolderComplete " + folderId + " action: " + applyData.getAction());
            // Empty ID: subfolder creation failed, reported as createFailed even for query,
            // download or delete requests.
            if (TextUtils.isEmpty(folderId)) {
                if (mDriveListener != null) {
                    mDriveListener.createFailed();
                }
            } else {
                applyData.setSubFolderNameId(folderId);
                // After a new subfolder, every action continues as it does for a found subfolder.
                if (applyData.getAction() == ApplyData.CREATE) {
                    mDriveManager.createFileInFolder(folderId, applyData.getSourceFile(),
                            applyData.getFileName(),
                            applyData.getFileNameSuffix(),
                            applyData.getMimeType());
                } else if (applyData.getAction() == ApplyData.QUERY) {
                	mDriveManager.querySpecifiedFolderChild(folderId);
                } else if (applyData.getAction() == ApplyData.DONWLOAD) {
                	mDriveManager.downloadSpecifiedFile(folderId,
                			applyData.getFileName() + "." + applyData.getFileNameSuffix());
                } else if (applyData.getAction() == ApplyData.DELETE) {
                	mDriveManager.deleteFile(folderId,
                			applyData.getFileName() + "." + applyData.getFileNameSuffix());
                }
            }
        }

        /**
         * The lookup result is only logged; no DriveListener method is called.
         */
        @Override
        public void onQueryFileInFolderComplete(boolean found) {
        	Log.v(" onQueryFileInFolderComplete " + found + " action: " + applyData.getAction());

        }

        @Override
        public void onCreateFileInFolderComplete(String resultId) {
            Log.v(" onCreateFileInFolderComplete " + resultId + " action: " + applyData.getAction());
            if (mDriveListener != null) {
                // An empty result ID counts as a failed upload.
                if (TextUtils.isEmpty(resultId)) {
                    mDriveListener.createFailed();
                } else {
                    mDriveListener.createDone();
                }
            }
        }
        
        @Override
        public void onDownloadComplete(String resultId) {
        	Log.v(" onDownloadComplete ");
        	// Passes the result string on unchanged as downloadFinish's argument, with no empty
        	// check.
        	if (mDriveListener != null) {
        		mDriveListener.downloadFinish(resultId);
        	}
        }
        
        @Override
        public void onDeleteComplete(String resultId) {
        	// Every delete result, even an empty ID, reaches deleteSuccess; no failure callback
        	// exists for deletion.
        	if (mDriveListener != null) {
        		mDriveListener.deleteSuccess(resultId);
        	}
        }
        
        @Override
        public void onListFolderChildComplete(Bundle data) {
        	Log.v(" onListFolderChildComplete ");
        	if (mDriveListener != null) {
        		// Bundle.getParcelableArrayList returns null when the key is missing, so queryDone
        		// can receive null as well as an empty list.
        		ArrayList<GoogleDriveFile> childList = data.getParcelableArrayList(KEY_LIST_FOLDER_CHILD);
        		mDriveListener.queryDone(childList);
        	}
        }

		@Override
		public void onUpdateComplete() {
		}
    }
}
