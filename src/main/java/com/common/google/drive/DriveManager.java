/*
 * Wraps a Drive resource client for folder lookup, file upload, listing, deletion and download,
 * and turns each asynchronous Task result into a Message whose what code selects a
 * DriveClientCallback method. Each public operation starts a Task chain whose listeners, in this
 * class or in the listener classes of this package, build a Message and post it to handler.
 * Results therefore reach the callback on one shared background thread. A result that arrives
 * while callback is null is dropped by the handler. Methods that take a folder DriveId call
 * asDriveFolder on it, so they need a real id, for example one reported by onRootFolderChecked.
 */
package com.common.google.drive;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.common.google.drive.entity.GoogleDriveFile;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.DriveResourceClient;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.events.ChangeEvent;
import com.google.android.gms.drive.events.ListenerToken;
import com.google.android.gms.drive.events.OnChangeListener;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.WeakHashMap;

public class DriveManager {
  /**
   * Built from the external storage root, a separator and googleDriveDownload/, ending in a slash
   * so that a bare file name can be appended; a root of /storage/emulated/0 gives
   * /storage/emulated/0/googleDriveDownload/.
   */
  static final String downloadDir = Environment.getExternalStorageDirectory() + File.separator + "googleDriveDownload/";

  /**
   * Public, so callers may clear it; findRootFolder, findChildFolder and the handler check it for
   * null, while the other operations call it directly.
   */
  public DriveResourceClient driveClient;
  /**
   * Read on the handler thread when each message is processed, so a callback set after an
   * operation starts still gets that result if it is set before the message is handled.
   */
  public DriveClientCallback callback;
  /**
   * Maps the DriveId string of an uploaded file to its change-listener token; a WeakHashMap drops
   * an entry once nothing else holds its key string.
   */
  WeakHashMap<String, ListenerToken> listenerTokens = new WeakHashMap<>();
  /**
   * The listener classes of this package post to this handler directly through the field.
   */
  Handler handler;

  /**
   * These Bundle keys are shared by the writers in findRootFolder and findChildFolder and the
   * reader in DriveHandler; if only one side is renamed, the handler reads false and null.
   */
  private final String rootFolderExistKey = "isRootFolderExist";
  private final String childFolderExistKey = "isChildFolderExist";
  private final String rootFolderIdKey = "rootFolderResourceId";
  private final String childFolderIdKey = "childFolderResourceId";

  /**
   * A single looper serves all instances: the first constructor starts the HandlerThread, and
   * later instances reuse it, so messages from every DriveManager are handled in order on one
   * thread.
   */
  private static Looper looper = null;

  public DriveManager(Context context, GoogleSignInAccount googleSignInAccount) {
    driveClient = Drive.getDriveResourceClient(context, googleSignInAccount);
    // The class lock stops two constructors running at once from each starting a thread and
    // overwriting the looper.
    synchronized (DriveManager.class) {
      if (looper == null) {
        HandlerThread handlerThread = new HandlerThread("DriveManagerThread");
        handlerThread.start();

        // getLooper waits until the started thread has prepared its looper, so the looper is ready
        // when the handler is built.
        looper = handlerThread.getLooper();
      }
    }
    handler = new DriveHandler(looper);
  }

  /**
   * Runs on the shared background looper, so callbacks never run on the main thread. The what
   * codes are 1 root checked, 2 child checked, 3 boolean, 4 folder created, 5 child folder
   * created, 6 file updated, 8 string (a deleted title), 9 download done and 10 files listed. Senders in this
   * package must use the same codes.
   */
  protected final class DriveHandler extends Handler {
    public DriveHandler(Looper looper) {
      super(looper);
    }

    @Override
    public final void handleMessage(Message msg) {
      super.handleMessage(msg);

      // Messages still queued after driveClient has been cleared are dropped without calling the
      // callback.
      if (driveClient == null) {
        return;
      }

      // getData creates an empty Bundle when none was set, so it is never null; messages that
      // carry an object in obj leave it empty.
      Bundle data = msg.getData();

      DriveId driveId;
      switch (msg.what) {
        case 1: // Check for root folder existance.
          // Both values come from the Bundle built in findRootFolder, where the id is null exactly
          // when the flag is false.
          if (callback != null)
            callback.onRootFolderChecked(data.getBoolean(rootFolderExistKey),
                data.getParcelable(rootFolderIdKey) != null ? (DriveId) data.getParcelable(rootFolderIdKey) : null);
          break;

        case 2: // Check for child folder existance.
          if (callback != null)
            callback.onChildFolderChecked(data.getBoolean(childFolderExistKey),
                data.getParcelable(childFolderIdKey) != null ? (DriveId) data.getParcelable(childFolderIdKey) : null);
          break;

        case 3:
          // The cast unboxes obj, so a sender of what 3 must put a non-null Boolean there.
          if (callback != null)
            callback.onBooleanReceived((boolean) msg.obj);
          break;

        case 4: // Folder created.
          // CreateFolderFailureListener posts a null obj and CreateFolderSuccessListener posts the
          // new folder's id.
          driveId = msg.obj != null ? (DriveId) msg.obj : null;
          if (callback != null)
            callback.onFolderCreated(driveId);
          break;

        case 5: // Child folder created.
          if (callback != null) {
            driveId = msg.obj != null ? (DriveId) msg.obj : null;
            callback.onChildFolderCreated(driveId);
          }
          break;

        case 6: // File updated.
          if (callback != null) {
            // A null id means either the upload chain failed or a change event carried no metadata
            // change.
            driveId = msg.obj != null ? (DriveId) msg.obj : null;
            callback.onFileUpdated(driveId);
          }
          break;

        case 7:
          if (callback != null) {
            DriveClientCallback c = callback;
          }
          break;

        case 8:
          if (callback != null) {
            // deleteFile posts the title it was given, whatever the outcome of the delete.
            String value = (String) msg.obj;
            callback.onStringReceived(value);
          }
          break;

        case 9:
          if (callback != null) {
            // Null means the query failed, nothing matched or the download chain failed; otherwise
            // obj holds downloadDir plus the file name.
            String temp = null;
            if (msg.obj != null) {
              temp = (String) msg.obj;
            }
            callback.onDownloadCompleted(temp);
          }
          break;

        case 10:
          if (callback != null) {
            // After a successful listing the Bundle holds a GoogleDriveFile list under
            // listFolderChild; after a failed query it is the empty Bundle from getData, so
            // readers must allow the key to be missing.
            callback.onChildFilesLoaded(msg.getData());
          }
          break;
      }
    }
  }

  /**
   * Posts what 1 with an exists flag and the first match's id; does nothing at all when
   * driveClient is null.
   */
  public final void findRootFolder(String folderName) {
    if (driveClient != null) {
      // continueWithTask runs the query whether or not this root lookup succeeded, because the
      // continuation never reads its result.
      final Task<DriveFolder> rootFolderTask = driveClient.getRootFolder();
      Task<MetadataBuffer> rootFolderChildsTask = rootFolderTask.continueWithTask(new Continuation<DriveFolder, Task<MetadataBuffer>>() {
        @Override
        public Task<MetadataBuffer> then(Task<DriveFolder> task) throws Exception {

          // No parent filter is set, so a non-trashed folder with this title anywhere in the drive
          // matches, and with several matches the first one returned wins.
          Query rootFolderQuery = new Query.Builder().addFilter(Filters.and(
              Filters.eq(SearchableField.MIME_TYPE, "application/vnd.google-apps.folder"),
              Filters.eq(SearchableField.TITLE, folderName), Filters.eq(SearchableField.TRASHED, false))).build();

          return driveClient.query(rootFolderQuery);
        }
      });

      rootFolderChildsTask.addOnSuccessListener(new OnSuccessListener<MetadataBuffer>() {
        @Override
        public void onSuccess(MetadataBuffer metadataBuffer) {

          DriveId resourceId = null;
          // The id is taken only when a callback is set; without one the message reports the
          // folder as absent.
          if (callback != null && metadataBuffer.getCount() > 0) {
            resourceId = metadataBuffer.get(0).getDriveId();
          }
          // Released once the id has been read; the buffer is not used after this.
          metadataBuffer.release();

          Bundle data = new Bundle();
          data.putBoolean(rootFolderExistKey, resourceId != null);
          data.putParcelable(rootFolderIdKey, resourceId);
          Message msg = new Message();
          msg.setData(data);
          msg.what = 1;
          handler.sendMessage(msg);
        }
      }).addOnFailureListener(new OnFailureListener() {
        @Override
        public void onFailure(Exception e) {

          // A failed query is reported the same way as no match: flag false and id null.
          DriveId resourceId = null;

          Bundle data = new Bundle();
          data.putBoolean(rootFolderExistKey, resourceId != null);
          data.putParcelable(rootFolderIdKey, resourceId);
          Message msg = new Message();
          msg.setData(data);
          msg.what = 1;
          handler.sendMessage(msg);
        }
      });
    }
  }

  /**
   * Looks for a non-trashed folder with this title directly inside rootFolderId and posts what 2;
   * rootFolderId must not be null, because asDriveFolder is called on it.
   */
  public final void findChildFolder(DriveId rootFolderId, String folderName) {
    if (driveClient != null) {
      Query query = new Query.Builder().addFilter(Filters.and(Filters.in(SearchableField.PARENTS, rootFolderId),
          Filters.eq(SearchableField.MIME_TYPE, "application/vnd.google-apps.folder"),
          Filters.eq(SearchableField.TITLE, folderName), Filters.eq(SearchableField.TRASHED, false))).build();

      Task<MetadataBuffer> queryTask = driveClient.queryChildren(rootFolderId.asDriveFolder(), query);
      queryTask.addOnSuccessListener(new OnSuccessListener<MetadataBuffer>() {
        @Override
        public void onSuccess(MetadataBuffer metadata) {
          DriveId resourceId = null;
          // As in findRootFolder, the id is taken only when a callback is set; a failed query,
          // like no match, gives false and null.
          if (callback != null && metadata.getCount() > 0) {
            resourceId = metadata.get(0).getDriveId();
          }
          metadata.release();

          Bundle data = new Bundle();
          data.putBoolean(childFolderExistKey, resourceId != null);
          data.putParcelable(childFolderIdKey, resourceId);

          Message msg = new Message();
          msg.setData(data);
          msg.what = 2;
          handler.sendMessage(msg);
        }
      }).addOnFailureListener(new OnFailureListener() {
        @Override
        public void onFailure(Exception e) {
          DriveId resourceId = null;

          Bundle data = new Bundle();
          data.putBoolean(childFolderExistKey, resourceId != null);
          data.putParcelable(childFolderIdKey, resourceId);

          Message msg = new Message();
          msg.setData(data);
          msg.what = 2;
          handler.sendMessage(msg);
        }
      });
    }
  }

  /**
   * Creates fileName.fileExtension in driveFolderId from the local file at filePath, then
   * registers a change listener on the new file; every outcome is reported as what 6.
   */
  public final void uploadFile(final DriveId driveFolderId, final String filePath, final String fileName,
                          final String fileExtension, final String mimeType) {

    final Task<DriveContents> createContentsTask = driveClient.createContents();
    createContentsTask.continueWithTask(new Continuation<DriveContents, Task<DriveFile>>() {
      @Override
      public Task<DriveFile> then(Task<DriveContents> task) throws Exception {

        // getResult throws if createContents failed, which fails the whole chain so the failure
        // listener posts what 6 with null.
        DriveContents driveContents = task.getResult();
        OutputStream outputStream = driveContents.getOutputStream();

        // The name and the extension are joined with a dot, so backup and zip give the title
        // backup.zip.
        MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
            .setTitle(fileName + "." + fileExtension).setMimeType(mimeType).build();

        InputStream input = null;
        byte[] bytes;

        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
          // The whole local file is read into memory in 1024-byte chunks and then written to the
          // Drive contents in one write, so memory use grows with the file size.
          input = new FileInputStream(filePath);

          byteArrayOutputStream = new ByteArrayOutputStream();
          byte[] buffer = new byte[1024];

          int len;
          while (-1 != (len = input.read(buffer))) {
            byteArrayOutputStream.write(buffer, 0, len);
          }

          bytes = byteArrayOutputStream.toByteArray();
          outputStream.write(bytes);
        } catch (FileNotFoundException e) {
          // Both catch blocks log and rethrow, so the chain fails and what 6 is posted with null;
          // the finally block closes the local stream on every path.
          Log.w("DriveManager", "FileNotFoundException: " + e.getMessage());
          throw e;

        } catch (IOException ioException) {
          Log.w("DriveManager", "Unable to write file contents." + ioException.getMessage());
          throw ioException;

        } finally {
          if (input != null) {
            input.close();
          }
          if (byteArrayOutputStream != null) {
            byteArrayOutputStream.close();
          }
        }

        // Returning this task makes the chain succeed only once the Drive file has been created.
        return driveClient.createFile(driveFolderId.asDriveFolder(), changeSet, driveContents);
      }

    })

        .addOnSuccessListener(new OnSuccessListener<DriveFile>() {
          @Override
          public void onSuccess(final DriveFile file) {

            // Held by the change listener so the map entry stays while the listener is registered.
            final String tokenKey = file.getDriveId().toString();
            // Reports changes of the uploaded file through the handler.
            final OnChangeListener changeListener = new OnChangeListener() {
              @Override
              public void onChange(ChangeEvent event) {
                // Only a token already stored for this file can unregister the listener, and the
                // first event with a content change does so, after which later changes are not
                // reported.
                ListenerToken listenerToken = listenerTokens.get(tokenKey);
                if (listenerToken != null) {
                  if (event.hasContentChanged()) {
                    driveClient.removeChangeListener(listenerToken);
                  }
                }

                // Every event posts what 6: with the file's id when metadata changed, and
                // otherwise with null.
                if (event.hasMetadataChanged()) {
                  Message message = new Message();
                  message.obj = event.getDriveId();
                  message.what = 6;
                  handler.sendMessage(message);

                } else {

                  Message message = new Message();
                  message.obj = null;
                  message.what = 6;
                  handler.sendMessage(message);
                }

              }
            };

            // The token arrives asynchronously, so an event that comes before it is stored cannot
            // unregister the listener.
            driveClient.addChangeListener(file, changeListener).addOnSuccessListener(new OnSuccessListener<ListenerToken>() {
              @Override
              public void onSuccess(ListenerToken t) {
                ListenerToken listenerToken = t;
                ListenerToken token = listenerTokens.get(tokenKey);
                // The first token stored for a file is kept, and a later registration for the same
                // id does not replace it.
                if (token == null) {
                  listenerTokens.put(tokenKey, listenerToken);
                }
              }
            });
          }
        })

        .addOnFailureListener(new OnFailureListener() {
          @Override
          public void onFailure(Exception e) {
            Message message = new Message();
            message.obj = null;
            message.what = 6;
            handler.sendMessage(message);
          }
        });
  }

  /**
   * Lists non-trashed files of type application/x-compressed directly inside rootFolderId and
   * posts them as what 10; files of any other type are left out.
   */
  public final void listChildFiles(DriveId rootFolderId) {

    Query query = new Query.Builder().addFilter(Filters.and(Filters.in(SearchableField.PARENTS, rootFolderId),
        Filters.eq(SearchableField.MIME_TYPE, "application/x-compressed"), Filters.eq(SearchableField.TRASHED, false))).build();
    Task<MetadataBuffer> queryTask = driveClient.queryChildren(rootFolderId.asDriveFolder(), query);

    queryTask.addOnSuccessListener(new OnSuccessListener<MetadataBuffer>() {
      @Override
      public void onSuccess(MetadataBuffer metadata) {

        ArrayList<GoogleDriveFile> driveFiles = new ArrayList<>();
        Bundle data = new Bundle();
        // With no matches the loop is skipped, but an empty list is still posted.
        if (metadata.getCount() > 0) {
          for (int i = 0; i < metadata.getCount(); i++) {

            Metadata m = metadata.get(i);
            GoogleDriveFile file = new GoogleDriveFile();
            file.displayName = m.getTitle();
            file.size = m.getFileSize();
            // The creation time is formatted to the minute, using the default locale and time
            // zone.
            file.uploadDate = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(m.getCreatedDate());
            driveFiles.add(file);
          }
        }
        // Released after every item has been copied into a GoogleDriveFile, whose fields hold only
        // strings and a size.
        metadata.release();

        // putParcelableArrayList requires GoogleDriveFile to be Parcelable; the handler passes
        // this Bundle to onChildFilesLoaded unchanged.
        data.putParcelableArrayList("listFolderChild", driveFiles);
        Message msg = new Message();
        msg.setData(data);
        msg.what = 10;
        handler.sendMessage(msg);
      }
    }).addOnFailureListener(new OnFailureListener() {
      @Override
      public void onFailure(Exception e) {

        // A failed query sets no Bundle, so the callback receives an empty one without
        // listFolderChild.
        Message msg = new Message();
        msg.what = 10;
        handler.sendMessage(msg);
      }
    });
  }

  /**
   * Deletes the non-trashed file with this title directly under the folder, then posts the title
   * as what 8, whether or not a file was found and deleted.
   */
  public final void deleteFile(DriveId folderId, final String title) {
    // Only direct, non-trashed children with exactly this title match, and when several do, only
    // the first one returned is deleted.
    Query query = new Query.Builder().addFilter(Filters.and(Filters.in(SearchableField.PARENTS, folderId),
        Filters.eq(SearchableField.TITLE, title), Filters.eq(SearchableField.TRASHED, false))).build();
    driveClient.queryChildren(folderId.asDriveFolder(), query)
        .continueWithTask(new Continuation<MetadataBuffer, Task<Void>>() {
          @Override
          public Task<Void> then(Task<MetadataBuffer> task) throws Exception {
            MetadataBuffer found = task.getResult();
            try {
              // The DriveId is read before the finally block releases the buffer; Tasks.forResult
              // supplies an already finished task when nothing matched.
              return found.getCount() > 0 ? driveClient.delete(found.get(0).getDriveId().asDriveFile())
                  : Tasks.<Void>forResult(null);
            } finally {
              found.release();
            }
          }
        })
        .addOnCompleteListener(new OnCompleteListener<Void>() {
          @Override
          public void onComplete(Task<Void> task) {
            Message message = new Message();
            message.obj = title;
            message.what = 8;
            handler.sendMessage(message);
          }
        });
  }

  /**
   * Returns false when external storage is not mounted or when any exception is thrown; errors are
   * logged rather than rethrown, and both streams are closed after the copy.
   */
  static boolean saveToSdCard(InputStream data, String fileName) {
    boolean result = true;
    String status = Environment.getExternalStorageState();
    if (status.equals(Environment.MEDIA_MOUNTED)) {

      try {
        BufferedInputStream buffer = new BufferedInputStream(data);

        FileOutputStream outputStream;
        int rl;
        byte[] buf = new byte[1024];
        File savefile = new File(downloadDir);
        File file = new File(downloadDir + fileName);

        // mkdir creates only the last directory and its result is not checked; if it fails, the
        // file cannot be opened, and the IOException below makes the method return false.
        if (!savefile.exists()) {
          savefile.mkdir();
        }

        // FileOutputStream truncates an existing file, so downloading the same name again
        // overwrites the earlier copy.
        if (!file.exists()) {
          file.createNewFile();
        }
        outputStream = new FileOutputStream(file);

        try {
          while ((rl = buffer.read(buf)) != -1) {
            outputStream.write(buf, 0, rl);
          }

          outputStream.flush();
        } finally {
          // The nested finally blocks close the output file even if closing the input throws.
          try {
            buffer.close();
          } finally {
            outputStream.close();
          }
        }

      } catch (FileNotFoundException fileNotFoundException) {
        // FileNotFoundException is caught before IOException because it is a subclass of it; both
        // paths only set the result to false.
        result = false;
        Log.i("DriveManager", fileNotFoundException.getMessage());
      } catch (IOException ioException) {
        result = false;
        Log.i("DriveManager", ioException.getMessage());
      } catch (Exception e) {
        result = false;
        Log.d("DriveManager", "Error on writeFilToSD.");
        e.printStackTrace();
      }
    } else {
      result = false;
    }
    return result;
  }

  /**
   * Takes the extension from a path or URL and looks it up in the platform MIME table; backup.zip
   * gives the type registered for zip, and an unknown extension gives null.
   */
  public static String getMimeType(String url) {
    String parsed = MimeTypeMap.getFileExtensionFromUrl(url);
    if (parsed != null)
      return MimeTypeMap.getSingleton().getMimeTypeFromExtension(parsed);
    else
      return null;
  }

  /**
   * Called on the shared DriveManager looper thread; each method matches one what code, and its id
   * or path argument is null when the operation failed or found nothing.
   */
  public interface DriveClientCallback {
    void onRootFolderChecked(boolean isRootFolderExist, DriveId rootFolderResourceId);

    void onChildFolderChecked(boolean isChildFolderExist, DriveId childFolderResourceId);

    void onFolderCreated(DriveId driveId);

    void onChildFolderCreated(DriveId driveId);

    /**
     * Receives the title that was passed to deleteFile, through what 8.
     */
    void onStringReceived(String MD5Code);

    void onBooleanReceived(boolean success);

    void onDownloadCompleted(String filePath);

    void onChildFilesLoaded(Bundle fileList);

    /**
     * Called for each change event of an uploaded file and for each failed upload; the id is null
     * unless the event's metadata changed.
     */
    void onFileUpdated(DriveId driveId);
  }
}
