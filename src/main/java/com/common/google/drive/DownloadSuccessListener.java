/*
 * Opens the first match read-only, copies its stream to local storage through
 * DriveManager.saveToSdCard inside a continuation, then discards the Drive contents. Each outcome
 * of that chain posts what 9 to the DriveManager handler, which passes the path or null to
 * onDownloadCompleted.
 */
package com.common.google.drive;

import android.os.Message;

import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

/**
 * Downloads the first file in the query result to downloadDir under fileName and reports the local
 * path as what 9. An empty result reports what 9 with a null path, as a failed lookup does.
 */
public final class DownloadSuccessListener implements OnSuccessListener<MetadataBuffer> {
  final DriveManager index;
  final String fileName;

  public DownloadSuccessListener(DriveManager ownerIndex, String pFileName) {
    super();
    index = ownerIndex;
    fileName = pFileName;
  }

  @Override
  public void onSuccess(MetadataBuffer metadataBuffer) {

    // When several files match, only the first item is downloaded.
    if (metadataBuffer.getCount() > 0) {
      Metadata m = metadataBuffer.get(0);
      DriveFile driveFile = m.getDriveId().asDriveFile();
      Task<DriveContents> openFileTask = index.driveClient.openFile(
          driveFile,
          DriveFile.MODE_READ_ONLY);

      openFileTask
          .continueWith(new Continuation<DriveContents, Boolean>() {
            @Override
            public Boolean then(Task<DriveContents> task)
                throws Exception {
              // getResult throws if the open failed, which sends the chain to the failure listener
              // below.
              DriveContents driveContents = task.getResult();
              boolean result = DriveManager.saveToSdCard(driveContents.getInputStream(), fileName);
              // Runs after the copy has returned, so the stream has been fully read before the
              // contents are released.
              index.driveClient.discardContents(driveContents);

              return result;
            }
          })
          .addOnSuccessListener(new OnSuccessListener<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
              // downloadDir ends with a slash, so a name such as a.zip is appended with no extra
              // separator, giving the same path saveToSdCard wrote to.
              String temp = DriveManager.downloadDir + fileName;

              Message message = new Message();
              message.obj = temp;
              message.what = 9;
              index.handler.sendMessage(message);
            }
          })
          .addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {

              Message message = new Message();
              message.obj = null;
              message.what = 9;
              index.handler.sendMessage(message);
            }
          });
    } else {
      // obj stays null here, which the handler reports as a null path.
      Message message = new Message();
      message.what = 9;
      index.handler.sendMessage(message);
    }
    // Released right after the open is started; the DriveFile was taken from the metadata before
    // this, so the continuation never reads the buffer.
    metadataBuffer.release();
  }
}
