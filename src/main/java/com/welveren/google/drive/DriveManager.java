/*
 * Wraps Google Drive Android API calls behind a callback interface: finding folders and files by
 * title, creating folders and files, listing a folder's children, downloading a file to external
 * storage and deleting a file. Most lookups run on freshly started threads that block on await(),
 * while creations chain asynchronous result callbacks. Both end by posting a Message, whose what
 * is one of the EVENT_ARG codes, to mWorkerThreadHandler. That handler runs on a HandlerThread
 * looper shared by all instances and turns each message into the matching ResultListener call.
 * After a folder or file is created, a change listener waits for Drive to report the item and
 * supplies its resource id, while the mPoke runnable nudges the item with empty metadata updates.
 * The caller supplies the GoogleApiClient, which must already be connected; most entry points
 * silently do nothing otherwise.
 */
package com.welveren.google.drive;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.DriveResource;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.events.ChangeEvent;
import com.google.android.gms.drive.events.ChangeListener;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.welveren.google.drive.entity.GoogleDriveFile;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class DriveManager {

	private static final String TAG = "DriveManager";
	/**
	 * DBG is a compile-time false, so each if (DBG) log call below is skipped until it is set to
	 * true.
	 */
	private static final boolean DBG = false;

	/**
	 * Bundle key under which onListFolderChildComplete receives the ArrayList of GoogleDriveFile
	 * entries; it is public so listeners can read the list back out.
	 */
	public static final String KEY_LIST_FOLDER_CHILD = "listFolderChild";
	
	/**
	 * Upper bound on mPoke runs after one creation: mCnt is reset to 0 and compared before it is
	 * incremented.
	 */
	private final static int ENOUGH = 4;
    /**
     * Initial poke delay in milliseconds. It is static and is doubled in place on each retry and
     * never reset, so later creations in the same process start from the last doubled value.
     */
    private static int mWait = 1000;

    /**
     * Static id read by mPoke; the local variables of the same name in the query methods shadow it
     * rather than assign it.
     */
    static DriveId driveId;

    /**
     * mCnt and mPoker are shared by all three creation callbacks, so overlapping creations restart
     * one counter and replace one handler.
     */
    private int mCnt;
    private Handler mPoker;
    
	/**
	 * Download directory on external storage, fixed when the class loads; it ends in a slash, so
	 * writeFileToSD appends titles to it directly.
	 */
	private static final String DRIVE_PATH = Environment
			.getExternalStorageDirectory()
			+ java.io.File.separator
			+ "googleDriveDownload/";
	
	/**
	 * Codes carried in Message.what, each mapped by WorkerHandler to one ResultListener method.
	 * Codes 1–3 and 10 come from query threads, 4–6 from change listeners, 7 from updateFile, 8
	 * from remove and DeleteAsyncTask, and 9 from the download task.
	 */
	private static final int EVENT_ARG_QUERY_ROOT_FOLDER = 1;
	private static final int EVENT_ARG_QUERY_FOLDER_IN_FOLDER = 2;
	private static final int EVENT_ARG_QUERY_FILE_IN_FOLDER = 3;
	private static final int EVENT_ARG_CREATE_ROOT_FOLDER = 4;
	private static final int EVENT_ARG_CREATE_FOLDER_IN_FOLDER = 5;
	private static final int EVENT_ARG_CREATE_FILE_IN_FOLDER = 6;
	private static final int EVENT_ARG_UPDATE = 7;
	private static final int EVENT_ARG_DELETE = 8;
	private static final int EVENT_ARG_DOWNLOAD = 9;
	private static final int EVENT_ARG_LIST_FOLDER_CHILD = 10;

	/**
	 * Looper of the single DriveManagerThread, created by the first constructor and reused by
	 * every later instance; nothing in this class quits it.
	 */
	private static Looper sLooper = null;

	/**
	 * Bundle keys passed between the query threads and WorkerHandler for the folder lookups.
	 */
	private final String KEY_IS_ROOT_FOLDER_EXIST = "isRootFolderExist";
	private final String KEY_IS_CHILD_FOLDER_EXIST = "isChildFolderExist";
	private final String KEY_ROOT_FOLDER_RESOURCE_ID = "rootFolderResourceId";
	private final String KEY_CHILD_FOLDER_RESOURCE_ID = "childFolderResourceId";
	
	private GoogleApiClient mGoogleApiClient;
	private Handler mWorkerThreadHandler;
	private ResultListener mResultListener;
	private Context mContext;

	/**
	 * Called from WorkerHandler on the shared looper thread. A folder query can report more than
	 * once per call when several folders match. Failures mostly produce no callback at all; a
	 * download reports an empty path and a delete reports whatever the outcome.
	 */
	public static interface ResultListener {
		public void onQueryRootFolderComplete(boolean isRootFolderExist,
				String rootFolderResourceId);

		public void onQueryFolderInFolderComplete(boolean isChildFolderExist,
				String childFolderResourceId);

		public void onQueryFileInFolderComplete(boolean isFileExist);

		public void onCreateRootFolderComplete(String resourceId);

		public void onCreateFolderInFolderComplete(String resourceId);

		public void onCreateFileInFolderComplete(String resourceId);

		public void onUpdateComplete();

		public void onDeleteComplete(String fileName);
		
		public void onDownloadComplete(String fullPath);
		
		public void onListFolderChildComplete(Bundle bundle);
	}

	public DriveManager(Context context, GoogleApiClient googleApiClient) {
		mContext = context;
		mGoogleApiClient = googleApiClient;

		// Locking on the class means the HandlerThread is started once, even when instances are
		// built concurrently; each instance still gets its own handler on that looper.
		synchronized (DriveManager.class) {
			if (sLooper == null) {
				HandlerThread thread = new HandlerThread("DriveManagerThread");
				thread.start();

				sLooper = thread.getLooper();
			}
		}

		// createHandler is called from the constructor, so an override runs before any subclass
		// fields are initialised.
		mWorkerThreadHandler = createHandler(sLooper);
	}

	/**
	 * The listener may be null or replaced at any time; WorkerHandler reads it per message and
	 * drops results while it is null.
	 */
	public void setResultListener(ResultListener listener) {
		mResultListener = listener;
	}

	/**
	 * Overridable factory for the handler that receives result messages; by default a
	 * WorkerHandler on the shared looper.
	 */
	protected Handler createHandler(Looper looper) {
		return new WorkerHandler(looper);
	}

	/**
	 * The query has no parent filter, so a non-trashed folder with exactly this title matches
	 * wherever it sits. Nothing is reported if the client is disconnected or the result or its
	 * buffer is null.
	 */
	public void queryRootFolder(final String folderName) {
		new Thread() {

			@Override
			public void run() {
				if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
					// The sync is awaited first so the following query reflects the server rather
					// than only the local cache.
					Drive.DriveApi.requestSync(mGoogleApiClient).await();

					Query query = new Query.Builder()
					.addFilter(Filters.and(
							Filters.eq(SearchableField.TITLE, folderName),
							Filters.eq(SearchableField.MIME_TYPE,
									DriveFolder.MIME_TYPE),
							Filters.eq(SearchableField.TRASHED, false)))
					.build();

					DriveApi.MetadataBufferResult queryResult = Drive.DriveApi
							.query(mGoogleApiClient, query).await();

					if (queryResult != null) {

						if (queryResult.getMetadataBuffer() != null) {

							// Zero matches yields a single "not found" message with an empty
							// resource id.
							if (queryResult.getMetadataBuffer().getCount() == 0) {
								Bundle bundle = new Bundle();
								bundle.putBoolean(
										KEY_IS_ROOT_FOLDER_EXIST, false);
								bundle.putString(
										KEY_ROOT_FOLDER_RESOURCE_ID, "");

								Message msg = new Message();
								msg.setData(bundle);
								msg.what = EVENT_ARG_QUERY_ROOT_FOLDER;

								mWorkerThreadHandler.sendMessage(msg);
							} else {
								// One message is sent per match, so two folders with the same
								// title call onQueryRootFolderComplete twice.
								for (Metadata metadata : queryResult.getMetadataBuffer()) {
									if (metadata == null) {
										continue;
									}
									
									if (metadata.isTrashed()) {
										continue;
									}

									Bundle bundle = new Bundle();
									bundle.putBoolean(
											KEY_IS_ROOT_FOLDER_EXIST, true);
									bundle.putString(
											KEY_ROOT_FOLDER_RESOURCE_ID,
											metadata.getDriveId()
													.getResourceId());

									Message msg = new Message();
									msg.setData(bundle);
									msg.what = EVENT_ARG_QUERY_ROOT_FOLDER;

									mWorkerThreadHandler.sendMessage(msg);
								}
							}
						}
					}
				}
			}
		}.start();
	}

	/**
	 * Same pattern as queryRootFolder, but fetchDriveId is awaited to turn the parent resource id
	 * into the DriveId used by the PARENTS filter, limiting matches to direct children.
	 */
	public void querySubfolder(final String rootFolderResourceId,
			final String folderName) {
		new Thread() {

			@Override
			public void run() {
				if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
					Drive.DriveApi.requestSync(mGoogleApiClient).await();

					DriveId driveId = Drive.DriveApi
							.fetchDriveId(mGoogleApiClient,
									rootFolderResourceId).await().getDriveId();

					Query query = new Query.Builder()
							.addFilter(
									Filters.and(Filters.in(SearchableField.PARENTS, driveId),
											Filters.eq(SearchableField.TITLE,
													folderName),
											Filters.eq(SearchableField.MIME_TYPE,
													DriveFolder.MIME_TYPE),
											Filters.eq(SearchableField.TRASHED, false)))
							.build();

					DriveApi.MetadataBufferResult queryResult = Drive.DriveApi
							.query(mGoogleApiClient, query).await();

					if (queryResult != null) {
						if (queryResult.getMetadataBuffer() != null) {

							if (queryResult.getMetadataBuffer().getCount() == 0) {
								Bundle bundle = new Bundle();
								bundle.putBoolean(
										KEY_IS_CHILD_FOLDER_EXIST, false);
								bundle.putString(
										KEY_CHILD_FOLDER_RESOURCE_ID, "");

								Message msg = new Message();
								msg.setData(bundle);
								msg.what = EVENT_ARG_QUERY_FOLDER_IN_FOLDER;

								mWorkerThreadHandler.sendMessage(msg);
							} else {
								for (Metadata metadata : queryResult.getMetadataBuffer()) {
									if (metadata == null) {
										continue;
									}

									if (metadata.isTrashed()) {
										continue;
									}

									Bundle bundle = new Bundle();
									bundle.putBoolean(
											KEY_IS_CHILD_FOLDER_EXIST, true);
									bundle.putString(
											KEY_CHILD_FOLDER_RESOURCE_ID,
											metadata.getDriveId()
													.getResourceId());

									Message msg = new Message();
									msg.setData(bundle);
									msg.what = EVENT_ARG_QUERY_FOLDER_IN_FOLDER;

									mWorkerThreadHandler.sendMessage(msg);
								}
							}
						}
					}
				}
			}
		}.start();
	}

	/**
	 * Filters.contains on TITLE accepts partial matches: asking for "log" finds "catalog.txt".
	 * Exactly one message is sent, true when any non-trashed child matches.
	 */
	public void queryFileInFolder(final String folderResourceId,
			final String fileName) {
		new Thread() {

			@Override
			public void run() {
				if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
					Drive.DriveApi.requestSync(mGoogleApiClient).await();

					DriveId driveId = Drive.DriveApi
							.fetchDriveId(mGoogleApiClient, folderResourceId)
							.await().getDriveId();

					Query query = new Query.Builder().addFilter(Filters.and(Filters.in(SearchableField.PARENTS, driveId),
									Filters.contains(SearchableField.TITLE, fileName),
									Filters.eq(SearchableField.TRASHED, false)))
							.build();

					DriveApi.MetadataBufferResult queryResult = Drive.DriveApi
							.query(mGoogleApiClient, query).await();
					if (queryResult != null) {
						if (queryResult.getMetadataBuffer() != null) {

							if (queryResult.getMetadataBuffer().getCount() == 0) {
								Message msg = new Message();
								msg.obj = false;
								msg.what = EVENT_ARG_QUERY_FILE_IN_FOLDER;

								mWorkerThreadHandler.sendMessage(msg);
							} else {
								Message msg = new Message();
								msg.obj = true;
								msg.what = EVENT_ARG_QUERY_FILE_IN_FOLDER;

								mWorkerThreadHandler.sendMessage(msg);
								
								for (Metadata metadata : queryResult.getMetadataBuffer()) {
									if (metadata == null) {
										continue;
									}

									if (metadata.isTrashed()) {
										continue;
									}
								}
							}
						}
					}
				}
			}
		}.start();
	}

	/**
	 * Runs on the caller's thread without blocking; the folder is created under the Drive root and
	 * its resource id arrives later through driveRootFolderCallback and mRootFolderListener.
	 * Calling it twice creates two folders with the same title.
	 */
	public void createRootFolder(String folderName) {
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                    .setTitle(folderName).build();
			
			Drive.DriveApi.getRootFolder(mGoogleApiClient)
					.createFolder(mGoogleApiClient, changeSet).
					setResultCallback(driveRootFolderCallback);
		}
	}

	/**
	 * Resolves the parent resource id asynchronously, then creates the child; a failed status or a
	 * null id or folder anywhere in the chain ends it with no callback.
	 */
	public void createSubfolder(final String rootFolderResourceId, final String childFolderName) {
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			Drive.DriveApi.fetchDriveId(mGoogleApiClient, rootFolderResourceId)
			.setResultCallback(new ResultCallback<DriveApi.DriveIdResult>() {
				@Override
				public void onResult(DriveApi.DriveIdResult result) {
					Status status = result.getStatus();
					if (status.isSuccess()) {
						DriveId driveId = result.getDriveId();
						if (driveId != null) {
							DriveFolder folder = driveId.asDriveFolder();
							if (folder != null) {
								MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                                .setTitle(childFolderName).build();
								
								// The connection is checked again because this runs later, in a
								// callback, by which time the client may have disconnected.
								if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
									folder.createFolder(mGoogleApiClient, changeSet)
									.setResultCallback(createChildFolderCallback);
								}
							}
						}
					}
				}
			});
		}
	}
	
	/**
	 * Chain: resolve the folder id, obtain empty contents, copy the local file into them on a
	 * worker thread, then create a starred file in the folder. For example, fileName "report" with
	 * fileSuffix "pdf" is titled "report.pdf". Completion goes through createFileInFolderCallback
	 * and mFileListener.
	 */
	public void createFileInFolder(
			final String folderResourceId,
			final String filePath,
			final String fileName,
			final String fileSuffix,
			final String fileMineType) {
		
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {

	        Drive.DriveApi.fetchDriveId(mGoogleApiClient, folderResourceId)
	        .setResultCallback(new ResultCallback<DriveApi.DriveIdResult>() {
	            @Override
	            public void onResult(final DriveApi.DriveIdResult folderResult) {
	            	Status status = folderResult.getStatus();
	                if (status.isSuccess()) {
	                	if (mGoogleApiClient != null && mGoogleApiClient.isConnected()
	                			&& folderResult.getDriveId() != null) {
	                		Drive.DriveApi.newDriveContents(mGoogleApiClient)
	                		.setResultCallback(
	                		new ResultCallback<DriveApi.DriveContentsResult>() {
	                    		@Override
	                    		public void onResult(DriveApi.DriveContentsResult result) {
	                    			Status status = result.getStatus();
	                    			if (status.isSuccess()) {
	                    				final DriveFolder folder = folderResult.getDriveId().asDriveFolder();
	                    				final DriveContents driveContents = result.getDriveContents();
	                    				
	                    				// The copy is blocking file I/O, so it is moved off
	                    				// whichever thread delivers this callback.
	                    				new Thread() {

	                    					@Override
	                    					public void run() {
	                    						if (driveContents != null) {
	                        						OutputStream output = driveContents.getOutputStream();
	                        						FileInputStream inputSteam = null;
	                        						try {
	                        							// The whole local file is buffered in memory before
	                        							// it is written to the Drive contents. If the file
	                        							// cannot be read, the error is logged, the contents
	                        							// are discarded and no Drive file is created.
	                        							inputSteam = new FileInputStream(filePath);
	            										ByteArrayOutputStream baos = new ByteArrayOutputStream();
	            										byte [] buffer = new byte[1024];
	            										int len = 0;
	            										while((len = inputSteam.read(buffer)) != -1){
	            										    baos.write(buffer, 0, len);
	            										}
	        											output.write(baos.toByteArray());
	        											output.close();
	        											inputSteam.close();
	        										} catch (FileNotFoundException e) {
	        											Log.w(TAG,"FileNotFoundException: " + e.getMessage());
	        											driveContents.discard(mGoogleApiClient);
	        											return;
	        										} catch (IOException e1) {
	        											Log.w(TAG,"Unable to write file contents." + e1.getMessage());
	        											driveContents.discard(mGoogleApiClient);
	        											return;
	        										} finally {
	        											// Covers the early-return paths, where the input and
	        											// output streams would otherwise stay open.
	        											closeQuietly(inputSteam);
	        											closeQuietly(output);
	        										}
	                        						
	                        						MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                                                    .setTitle(fileName + "." + fileSuffix)
                                                    .setMimeType(fileMineType).setStarred(true).build();
	                        						
	                        						// If the client has disconnected by now, the filled
	                        						// contents are left uncommitted and no callback
	                        						// follows.
	                        						if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
	                        							folder.createFile(mGoogleApiClient, changeSet, driveContents)
		                        						.setResultCallback(createFileInFolderCallback);
	                        						}
	                                            }
	                    					}
	                    				}.start();
	                    			}
	                    		}
	                        });
	                	}
	                }
	            }
	        });
		}
	}
	
    /**
     * On success, listens for changes on the new folder and starts polling: mCnt is reset and a
     * new Handler, bound to the looper of the thread running this callback, posts mPoke after
     * mWait ms. A failed creation ends silently.
     */
    final ResultCallback<DriveFolder.DriveFolderResult> driveRootFolderCallback = new
            ResultCallback<DriveFolder.DriveFolderResult>() {
            @Override
            public void onResult(DriveFolder.DriveFolderResult result) {
                if (result.getStatus().isSuccess()) {
                	if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                		Drive.DriveApi.getFolder(mGoogleApiClient, result.getDriveFolder().getDriveId())
                        .addChangeListener(mGoogleApiClient, mRootFolderListener);
                		
                		if (DBG) Log.i(TAG, "H - create root folder changelistener");

                        mCnt = 0;
                        mPoker = new Handler();
                        mPoker.postDelayed(mPoke, mWait);
                	}
                }
            }
        };
        
    /**
     * The first change event carries the folder's resource id. The listener removes itself so
     * later edits to the folder do not repeat onCreateRootFolderComplete, then forwards the id to
     * the worker handler.
     */
    final private ChangeListener mRootFolderListener = new ChangeListener() {
        @Override
        public void onChange(ChangeEvent event) {
            String rootFolderId = event.getDriveId().getResourceId();
            
            Drive.DriveApi.getFolder(mGoogleApiClient, event.getDriveId())
                    .removeChangeListener(mGoogleApiClient, mRootFolderListener);

            if (DBG) Log.i(TAG, "H - calling removeChangeListener(mFolderListener) " + rootFolderId);
            
            Message msg = new Message();
            msg.obj = rootFolderId;
            msg.what = EVENT_ARG_CREATE_ROOT_FOLDER;
            mWorkerThreadHandler.sendMessage(msg);
        }
    };
    
    /**
     * Child-folder counterpart of driveRootFolderCallback, registering mChildFolderListener and
     * restarting the shared poll.
     */
    final ResultCallback<DriveFolder.DriveFolderResult> createChildFolderCallback = new
            ResultCallback<DriveFolder.DriveFolderResult>() {
            @Override
            public void onResult(DriveFolder.DriveFolderResult result) {
                if (result.getStatus().isSuccess()) {
                	if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                		Drive.DriveApi.getFolder(mGoogleApiClient, result.getDriveFolder().getDriveId())
		                .addChangeListener(mGoogleApiClient, mChildFolderListener);
		        		
		        		if (DBG) Log.i(TAG, "H - create child folder changelistener");
				
		                mCnt = 0;
		                mPoker = new Handler();
		                mPoker.postDelayed(mPoke, mWait);
                	}
                }
            }
        };
        
    /**
     * Same as mRootFolderListener, except that removal goes through getFile with the folder's
     * DriveId.
     */
    final private ChangeListener mChildFolderListener = new ChangeListener() {
        @Override
        public void onChange(ChangeEvent event) {
            String childFolderId = event.getDriveId().getResourceId();
            
            Drive.DriveApi.getFile(mGoogleApiClient, event.getDriveId())
                .removeChangeListener(mGoogleApiClient, mChildFolderListener);

            if (DBG) Log.i(TAG, "H - calling removeChangeListener(mFolderListener) " + childFolderId);
            
            Message msg = new Message();
            msg.obj = childFolderId;
            msg.what = EVENT_ARG_CREATE_FOLDER_IN_FOLDER;
            mWorkerThreadHandler.sendMessage(msg);
        }
    };
    
    /**
     * File counterpart of the folder callbacks, registering mFileListener on the created file and
     * restarting the shared poll.
     */
    final private ResultCallback<DriveFolder.DriveFileResult> createFileInFolderCallback = new
    		ResultCallback<DriveFolder.DriveFileResult>() {
                @Override
                public void onResult(DriveFolder.DriveFileResult result) {
                    if (result.getStatus().isSuccess()) {
                    	if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                    		Drive.DriveApi.getFile(mGoogleApiClient, result.getDriveFile().getDriveId())
    		                .addChangeListener(mGoogleApiClient, mFileListener);
	                		
		                	if (DBG) Log.i(TAG, "H - create file folder changelistener");
		        		
			                mCnt = 0;
			                mPoker = new Handler();
			                mPoker.postDelayed(mPoke, mWait);
                    	}
                    }
                }
            };
            
	
	/**
	 * Reports the created file's resource id once, as EVENT_ARG_CREATE_FILE_IN_FOLDER, after
	 * unregistering itself.
	 */
	final private ChangeListener mFileListener = new ChangeListener() {
        @Override
        public void onChange(ChangeEvent event) {
            String id = event.getDriveId().getResourceId();
            
            Drive.DriveApi.getFile(mGoogleApiClient, event.getDriveId())
            	.removeChangeListener(mGoogleApiClient, mFileListener);
            
            if (DBG) Log.i(TAG, "H - calling removeChangeListener(mFileListener) " + id);

            Message msg = new Message();
            msg.obj = id;
            msg.what = EVENT_ARG_CREATE_FILE_IN_FOLDER;
            mWorkerThreadHandler.sendMessage(msg);
        }
    };
    
    // Pokes the item's metadata with growing delays, at most ENOUGH times, while it has no resource id yet
    final private Runnable mPoke = new Runnable() {
        @Override
        public void run() {
            // Trace with mWait at 1000 and the id still missing: runs at mCnt 0, 1, 2 and 3 each
            // poke and reschedule after 2000, 4000, 8000 and 16000 ms; the fifth run fails mCnt++
            // < ENOUGH and clears mPoker. A null driveId or an id that already has a resource id
            // goes straight to the else branch without counting.
            if( mPoker != null
            		&& driveId != null
                    && driveId.getResourceId() == null
                    && mCnt++ < ENOUGH
            ) {
            		MetadataChangeSet changeSet = new MetadataChangeSet.Builder().build();
            		
            		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            			PendingResult<DriveResource.MetadataResult> result = Drive.DriveApi.getFolder(mGoogleApiClient, driveId)
                        .updateMetadata(mGoogleApiClient, changeSet);
                        
                        result.setResultCallback(new ResultCallback<DriveResource.MetadataResult>() {
                            @Override
                            public void onResult(DriveResource.MetadataResult metadataResult) {
                                if (metadataResult.getStatus().isSuccess()) {
                                    if (metadataResult.getMetadata().getDriveId().getResourceId() == null) {
                                        // mWait *= 2 doubles the shared static and uses the new
                                        // value as this delay. A failed update or a present
                                        // resource id stops rescheduling without clearing mPoker.
                                        mPoker.postDelayed(mPoke, mWait *= 2);
                    
                                        if (DBG) Log.i(TAG, "H - calling mPoker again c: " + mCnt + " w: " + mWait);
                                    }
                                }
                            }
                        });
            		}
            } else {
                if (DBG) Log.i(TAG, "poller done " + mCnt);
                mPoker = null;
            }
        }
    };
	
	/**
	 * Runs on the shared DriveManagerThread, so every ResultListener method runs there and must
	 * hand UI work to the main thread itself. All messages are dropped while mGoogleApiClient is
	 * null.
	 */
	protected class WorkerHandler extends Handler {

		public WorkerHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (mGoogleApiClient != null) {
				Bundle data = msg.getData();
				
				switch (msg.what) {
				// The folder-query cases read the message's data bundle; the file-query, create,
				// delete and download cases read msg.obj; the list case passes the whole bundle
				// on.
				case EVENT_ARG_QUERY_ROOT_FOLDER:
					if (mResultListener != null) {
						mResultListener
								.onQueryRootFolderComplete(data
												.getBoolean(KEY_IS_ROOT_FOLDER_EXIST),
										data.getString(KEY_ROOT_FOLDER_RESOURCE_ID));
					}
					break;
				case EVENT_ARG_QUERY_FOLDER_IN_FOLDER:
					if (mResultListener != null) {
						mResultListener
								.onQueryFolderInFolderComplete(
										data.getBoolean(KEY_IS_CHILD_FOLDER_EXIST),
										data.getString(KEY_CHILD_FOLDER_RESOURCE_ID));
					}
					break;
				// msg.obj holds the Boolean that was autoboxed from the literal in
				// queryFileInFolder.
				case EVENT_ARG_QUERY_FILE_IN_FOLDER:
					if (mResultListener != null) {
						mResultListener
								.onQueryFileInFolderComplete(
										(Boolean) msg.obj);
					}
					break;
				case EVENT_ARG_CREATE_ROOT_FOLDER:
					if (mResultListener != null) {
						mResultListener
								.onCreateRootFolderComplete(
										(String) msg.obj);
					}
					break;
				case EVENT_ARG_CREATE_FOLDER_IN_FOLDER:
					if (mResultListener != null) {
						mResultListener
								.onCreateFolderInFolderComplete(
										(String) msg.obj);
					}
					break;
					
				case EVENT_ARG_CREATE_FILE_IN_FOLDER:
					if (mResultListener != null) {
						mResultListener
								.onCreateFileInFolderComplete(
										(String) msg.obj);
					}
					break;
				case EVENT_ARG_UPDATE:
					if (mResultListener != null) {
						mResultListener
								.onUpdateComplete();
					}
					break;
				case EVENT_ARG_DELETE:
					if (mResultListener != null) {
						String fileName = (String) msg.obj;
						mResultListener.onDeleteComplete(fileName);
					}
					break;
				case EVENT_ARG_DOWNLOAD:
					if (mResultListener != null) {
						mResultListener.onDownloadComplete((String)msg.obj);
					}
					break;
				case EVENT_ARG_LIST_FOLDER_CHILD:
					if (mResultListener != null) {
						mResultListener.onListFolderChildComplete(msg.getData());
					}
					break;
				default:
					break;
				}
			}
		}
	}
	
	/**
	 * Posts EVENT_ARG_UPDATE right away without touching Drive or filePath, so onUpdateComplete
	 * fires as soon as the worker handler gets the message.
	 */
	public void updateFile(String filePath) {
		Message msg = new Message();
		msg.what = EVENT_ARG_UPDATE;
		mWorkerThreadHandler.sendMessage(msg);
	}
	
	/**
	 * Posts EVENT_ARG_DELETE without touching Drive and with msg.obj unset, so onDeleteComplete
	 * receives null; deleteFile is the path that deletes.
	 */
	public void remove(String filePath) {
		Message msg = new Message();
		msg.what = EVENT_ARG_DELETE;
		mWorkerThreadHandler.sendMessage(msg);
	}
	
	/**
	 * The parameter named driveId is the folder's resource id string. Unlike the other lookups
	 * there is no connection check. For each child, queryFileResourceId runs another sync and
	 * title query, so n children cost n extra blocking round trips. Children whose lookup returns
	 * null are left out.
	 */
	public void querySpecifiedFolderChild(final String driveId) {
		new Thread() {
			public void run() {
				DriveApi.DriveIdResult idResult = Drive.DriveApi.fetchDriveId(
						mGoogleApiClient, driveId)
						.await();
				if (idResult.getStatus().isSuccess()) {
					// get list of files in the given folder
					DriveApi.MetadataBufferResult mdBufResult = idResult.getDriveId().asDriveFolder()
							.listChildren(mGoogleApiClient).await();
					if (mdBufResult.getStatus().isSuccess()) {
						List<GoogleDriveFile> listFolderChild = new ArrayList<GoogleDriveFile>();
						String childDriveId = null;

						Bundle data = new Bundle();
						
						for (int i = 0; i < mdBufResult.getMetadataBuffer().getCount(); i++) {
							childDriveId = queryFileResourceId(mdBufResult
									.getMetadataBuffer().get(i).getTitle(),
									driveId);
							if (childDriveId != null) {
								GoogleDriveFile gdf = new GoogleDriveFile();
								gdf.setDisplayName(mdBufResult
										.getMetadataBuffer().get(i).getTitle());
								gdf.setSize(mdBufResult.getMetadataBuffer()
										.get(i).getFileSize());
								// A new formatter per child, using the default locale and time
								// zone.
								gdf.setUploadDate(new SimpleDateFormat(
										"yyyy-MM-dd HH:mm")
										.format(mdBufResult
												.getMetadataBuffer().get(i)
												.getCreatedDate()));
								listFolderChild.add(gdf);
							}
						}
						// Released after the loop; each GoogleDriveFile already holds the values
						// it needs, so the list stays valid.
						mdBufResult.getMetadataBuffer().release();
						
						data.putParcelableArrayList(KEY_LIST_FOLDER_CHILD, (ArrayList<? extends Parcelable>) listFolderChild);
						
						Message msg = new Message();
						msg.setData(data);
						msg.what = EVENT_ARG_LIST_FOLDER_CHILD;
						
						mWorkerThreadHandler.sendMessage(msg);
					}
				}
			}
		}.start();
	}
	
	/**
	 * fileFolder is a folder resource id and fileName is matched as a substring by
	 * queryFileResourceId; if nothing matches or the client is disconnected, no callback follows.
	 */
	public void downloadSpecifiedFile(final String fileFolder, final String fileName) {
		new Thread() {
			public void run() {
				if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
					String fileId = queryFileResourceId(fileName, fileFolder);
					if (fileId != null) {
	    		        Drive.DriveApi.fetchDriveId(mGoogleApiClient, fileId)
	    		            .setResultCallback(new ResultCallback<DriveApi.DriveIdResult>() {
	    		                @Override
	    		                public void onResult(DriveApi.DriveIdResult result) {
	    		                	Status status = result.getStatus();
	    		                    if (status.isSuccess()) {
	    		                    	DriveFile driveFile = result.getDriveId().asDriveFile();
	    	                    		com.google.android.gms.common.api.PendingResult<DriveResource.MetadataResult> pendingResult
	        	                    		= driveFile.getMetadata(mGoogleApiClient);
	        	                    pendingResult.setResultCallback(new ResultCallback<DriveResource.MetadataResult>() {
	        	                            @Override
	        	                        	public void onResult(DriveResource.MetadataResult result) {
	        	                            	if (result.getStatus().isSuccess()) {
	        	                            		result.getMetadata();
	        	                                }
	        	                        	}
	        	                    	});
	    		                    	
	    		                    	// The download itself runs in the task; its result reaches
	    		                    	// the listener through onPostExecute.
	    		                    	new RetrieveDriveFileContentsAsyncTask(mContext)
	    		                    		.execute(result.getDriveId());
	    		                    }
	    		                }
	    		            });
					}
				}
			}
		}.start();
	}	
	
	/**
	 * Returns the local path of the written file, or an empty string when opening or writing
	 * fails; either value becomes the onDownloadComplete argument.
	 */
	private final class RetrieveDriveFileContentsAsyncTask
    		extends ApiClientAsyncTask<DriveId, Boolean, String> {

		public RetrieveDriveFileContentsAsyncTask(Context context) {
			super(context);
		}

		@Override
		protected String doInBackgroundConnected(DriveId... args) {
			String contents = "";
			DriveFile file = args[0].asDriveFile();
			DriveResource.MetadataResult mdRslt = file.getMetadata(mGoogleApiClient).await();
			String title = null;
			// If metadata is missing, title stays null and string concatenation in writeFileToSD
			// targets a file literally named "null".
			if (mdRslt != null && mdRslt.getMetadata() != null) {
				title = mdRslt.getMetadata().getTitle();
			}

			DriveApi.DriveContentsResult driveContentsResult = file.open(
					getGoogleApiClient(), DriveFile.MODE_READ_ONLY, null).await();
			if (!driveContentsResult.getStatus().isSuccess()) {
				return contents;
			}

			DriveContents driveContents = driveContentsResult.getDriveContents();
			boolean success = writeFileToSD(driveContents.getInputStream(), title);
			if (success) {
				// For a title of "notes.txt" this gives DRIVE_PATH + "/notes.txt"; since
				// DRIVE_PATH already ends in a slash, the path holds two slashes in a row.
				contents = DRIVE_PATH + "/" + title;
			}
			// Read-only contents are discarded after the copy; there is nothing to commit.
			driveContents.discard(getGoogleApiClient());
			return contents;
		}
		
    	@Override
        protected final void onPostExecute(String contents) {
            super.onPostExecute(contents);
            Message msg = new Message();
            msg.obj = contents;
            msg.what = EVENT_ARG_DOWNLOAD;
            mWorkerThreadHandler.sendMessage(msg);
        }
    }
	
	/**
	 * queryFileResourceId blocks on await() on the caller's thread, so this method must be called
	 * off the UI thread; the deletion itself runs in DeleteAsyncTask.
	 */
	public void deleteFile(final String fileFolder, final String fileName) {
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			String fileId = queryFileResourceId(fileName, fileFolder);
			if (fileId != null) {
				Drive.DriveApi.fetchDriveId(mGoogleApiClient, fileId)
                .setResultCallback(new ResultCallback<DriveApi.DriveIdResult>() {
                    @Override
                    public void onResult(DriveApi.DriveIdResult result) {
                    	Status status = result.getStatus();
                        if (status.isSuccess()) {
                        	new DeleteAsyncTask(fileName).execute(result.getDriveId());
                        }
                    }
                });
			}
		}
	}
	
	/**
	 * Blocking helper: syncs, resolves the folder, and searches its non-trashed children whose
	 * title contains fileName. The loop overwrites retFileId, so with several matches the last one
	 * in buffer order wins; for example, "a" can match both "a.txt" and "data.csv". Returns null
	 * when disconnected, when nothing matches, or when the result is null.
	 */
	private String queryFileResourceId(final String fileName, 
			final String folderResourceId) {
		String retFileId = null;
		
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			Drive.DriveApi.requestSync(mGoogleApiClient).await();

			DriveId driveId = Drive.DriveApi
					.fetchDriveId(mGoogleApiClient, folderResourceId)
					.await().getDriveId();

			Query query = new Query.Builder().addFilter(Filters.and(Filters.in(SearchableField.PARENTS, driveId),
							Filters.contains(SearchableField.TITLE, fileName),
							Filters.eq(SearchableField.TRASHED, false)))
					.build();

			DriveApi.MetadataBufferResult queryResult = Drive.DriveApi
					.query(mGoogleApiClient, query).await();
			if (queryResult != null) {
				if (queryResult.getMetadataBuffer() != null) {

					if (queryResult.getMetadataBuffer().getCount() != 0) {
						for (Metadata metadata : queryResult.getMetadataBuffer()) {
							if (metadata == null) {
								continue;
							}

							if (metadata.isTrashed()) {
								continue;
							}

							retFileId = metadata.getDriveId().getResourceId();
						}
					}
				}
			}
		}
		
		return retFileId;
	}
	
	private boolean writeFileToSD(final InputStream stream, final String title) {
		boolean ret = false;
		
		String sdStatus = Environment.getExternalStorageState();
		// When external storage is not mounted, the method returns false and leaves the stream
		// open.
		if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
			FileOutputStream output = null;
			try {
				InputStream input = new BufferedInputStream(stream);
				byte[] data = new byte[1024];

				// create directory to hold downloaded files if necessary
				File directory = new File(DRIVE_PATH);
				File pallFile = new File(DRIVE_PATH + title);
				// The check runs before anything is created, so a title such as "../x", which
				// resolves outside DRIVE_PATH, writes nothing; an IOException from the check lands
				// in the catch below and returns false.
				if (!isInsideDirectory(directory, pallFile)) {
					Log.w(TAG, "File title points outside the download directory.");
					input.close();
					return false;
				}
				if (!directory.exists()) {
					// mkdir creates only the last path component; if that fails, the
					// FileOutputStream below throws and the method returns false.
					directory.mkdir();
				}
				if (!pallFile.exists()) {
					pallFile.createNewFile();
				}

				// FileOutputStream truncates an existing file, so downloading the same title again
				// overwrites it.
				output = new FileOutputStream(pallFile);
				int bytesread = 0;
				while ((bytesread = input.read(data)) != -1) {
					output.write(data, 0, bytesread);
				}
				output.flush();

				input.close();
				output.close();
				ret = true;
			} catch (FileNotFoundException e) {
				Log.i(TAG, e.getMessage());
			} catch (IOException e) {
				Log.i(TAG, e.getMessage());
			} catch (Exception e) {
				Log.d(TAG, "Error on writeFilToSD.");
				e.printStackTrace();
			} finally {
				closeQuietly(stream);
				closeQuietly(output);
			}
			
		}
		
		return ret;
	}
	
	/**
	 * Canonical paths resolve ".." and symbolic links before comparing. The trailing separator
	 * keeps a sibling such as ".../googleDriveDownloadX/a" from passing as a prefix match, and the
	 * directory itself does not count as inside.
	 */
	private static boolean isInsideDirectory(File directory, File file) throws IOException {
		String base = directory.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}
	
	/**
	 * Null-safe; close failures are logged and swallowed, so cleanup in finally blocks cannot mask
	 * the original outcome.
	 */
	private static void closeQuietly(Closeable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (IOException e) {
			Log.w(TAG, "Unable to close stream.");
		}
	}
	
	 /**
	  * For "dir/photo.jpg" the extension "jpg" maps to "image/jpeg"; returns null when MimeTypeMap
	  * knows no type for the extension.
	  */
	 public static String getMimeType(String url) {
	        String type = null;
	        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
	        if (extension != null) {
	                type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
	        }
	        return type;
	}
	 
	 /**
	  * Holds the file name so the delete callback can report it. The message is sent whether or
	  * not the delete succeeded, so onDeleteComplete reports the name, not the outcome; a failure
	  * is only logged. The task posts straight from its background thread.
	  */
	 private class DeleteAsyncTask
     extends AsyncTask<DriveId, Void, Void> {
		 private String mFileName;
		 
		public DeleteAsyncTask(String fileName) {
			mFileName = fileName;
		}
		
		 @Override
		 protected Void doInBackground(DriveId... params) {
			 Status status = params[0].asDriveFile().delete(
					 mGoogleApiClient).await();
			 if (!status.isSuccess()) {
				 Log.e(TAG, "Unable to delete file.");
			 }

			 Message msg = new Message();
			 msg.what = EVENT_ARG_DELETE;
			 msg.obj = mFileName;
			 mWorkerThreadHandler.sendMessage(msg);
			 
			 return null;
		 }
	}
}
