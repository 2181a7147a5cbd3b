/*
 * Logs a warning and posts what 9 with a null path, so a failed query reaches onDownloadCompleted
 * with null, as an empty result or a failed copy does.
 */
package com.common.google.drive;

import android.os.Message;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;

public final class DownloadFailureListener implements OnFailureListener {
  final DriveManager index;

  public DownloadFailureListener(DriveManager ownerIndex) {
    super();
    index = ownerIndex;
  }

  @Override
  public void onFailure(Exception e) {
    Log.w("DriveManager", "Download file failed.");
    String temp = null;
    Message message = new Message();
    message.obj = temp;
    message.what = 9;
    index.handler.sendMessage(message);
  }
}
