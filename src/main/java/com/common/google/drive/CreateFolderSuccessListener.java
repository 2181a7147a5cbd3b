/*
 * Takes the id of the folder the task delivered and posts it as what 4, so the DriveManager
 * handler calls onFolderCreated with it on the shared background thread.
 */
package com.common.google.drive;

import android.os.Message;

import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.tasks.OnSuccessListener;

public final class CreateFolderSuccessListener implements OnSuccessListener<DriveFolder> {
  final DriveManager index;

  public CreateFolderSuccessListener(DriveManager pIndex) {
    super();
    index = pIndex;
  }

  @Override
  public void onSuccess(DriveFolder driveFolder) {

    DriveId driveId = driveFolder.getDriveId();

    Message message = new Message();
    message.obj = driveId;
    message.what = 4;
    index.handler.sendMessage(message);
  }
}
