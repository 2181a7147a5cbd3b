// Stand-in for Google Drive, which no registry serves.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

public interface DriveFolder extends DriveResource {
    String MIME_TYPE = "application/vnd.google-apps.folder";

    interface DriveFolderResult extends Result {
        DriveFolder getDriveFolder();
    }

    interface DriveFileResult extends Result {
        DriveFile getDriveFile();
    }

    PendingResult<DriveFolderResult> createFolder(GoogleApiClient client, MetadataChangeSet changeSet);

    PendingResult<DriveFileResult> createFile(GoogleApiClient client, MetadataChangeSet changeSet,
            DriveContents contents);

    PendingResult<DriveApi.MetadataBufferResult> listChildren(GoogleApiClient client);
}
