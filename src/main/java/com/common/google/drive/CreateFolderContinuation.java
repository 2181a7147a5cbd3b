/*
 * Creates a folder titled title inside the parent folder produced by the previous task, and
 * returns the creation task so the chain ends with the new folder.
 */
package com.common.google.drive;

import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

/**
 * Create new folder
 */
public final class CreateFolderContinuation implements Continuation<DriveFolder, Task<DriveFolder>> {
  final DriveManager index;
  final String title;

  public CreateFolderContinuation(DriveManager ownerIndex, String folderTitle) {
    super();
    index = ownerIndex;
    title = folderTitle;
  }

  @Override
  public Task<DriveFolder> then(Task<DriveFolder> task) throws Exception {
    Task<DriveFolder> task1 = null;

    MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
        .setTitle(title)
        .setMimeType("application/vnd.google-apps.folder")
        .build();

    // getResult throws if the parent task failed, which fails the chain without creating a folder.
    task1 = index.driveClient.createFolder(task.getResult(), changeSet);

    return task1;
  }
}
