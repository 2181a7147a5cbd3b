/*
 * Turns any failure of the task it is attached to into what 4 with a null id, which the
 * DriveManager handler passes to onFolderCreated as null.
 */
package com.common.google.drive;

import android.os.Message;

import com.google.android.gms.tasks.OnFailureListener;

public final class CreateFolderFailureListener implements OnFailureListener {
  final DriveManager index;

  public CreateFolderFailureListener(DriveManager pIndex) {
    super();
    index = pIndex;
  }

  @Override
  public void onFailure(Exception e) {

    Message message = new Message();
    message.obj = null;
    message.what = 4;
    index.handler.sendMessage(message);
  }
}
