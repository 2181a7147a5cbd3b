/*
 * Takes the id of the folder the task delivered and posts it as what 5, so the DriveManager
 * handler calls onChildFolderCreated with it on the shared background thread.
 */
package com.common.google.drive;

import android.os.Message;

import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.tasks.OnSuccessListener;

public final class ChildFolderSuccessListener implements OnSuccessListener<DriveFolder> {
  final DriveManager index;

  public ChildFolderSuccessListener(DriveManager pIndex) {
    super();
    index = pIndex;
  }

  @Override
  public void onSuccess(DriveFolder driveFolder) {

    DriveId driveId = driveFolder.getDriveId();

    Message message = new Message();
    message.obj = driveId;
    message.what = 5;
    index.handler.sendMessage(message);
  }
}
