// Stand-in for Google Drive, which no registry serves: the GoogleApiClient form of the Drive API, over the local drive
// (see LocalDrive).
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.query.Query;

public interface DriveApi {
    interface MetadataBufferResult extends Result {
        MetadataBuffer getMetadataBuffer();
    }

    interface DriveIdResult extends Result {
        DriveId getDriveId();
    }

    interface DriveContentsResult extends Result {
        DriveContents getDriveContents();
    }

    PendingResult<Status> requestSync(GoogleApiClient client);

    PendingResult<MetadataBufferResult> query(GoogleApiClient client, Query query);

    PendingResult<DriveIdResult> fetchDriveId(GoogleApiClient client, String resourceId);

    PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient client);

    DriveFolder getRootFolder(GoogleApiClient client);

    DriveFolder getFolder(GoogleApiClient client, DriveId id);

    DriveFile getFile(GoogleApiClient client, DriveId id);
}
