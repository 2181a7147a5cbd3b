/*
 * Turns any failure of the task it is attached to into what 5 with a null id, which the
 * DriveManager handler passes to onChildFolderCreated as null.
 */
package com.common.google.drive;

import android.os.Message;

import com.google.android.gms.tasks.OnFailureListener;

public final class ChildFolderFailureListener implements OnFailureListener {
  final DriveManager index;

  public ChildFolderFailureListener(DriveManager pIndex) {
    super();
    index = pIndex;
  }

  @Override
  public void onFailure(Exception e) {

    Message message = new Message();
    message.obj = null;
    message.what = 5;
    index.handler.sendMessage(message);
  }
}
