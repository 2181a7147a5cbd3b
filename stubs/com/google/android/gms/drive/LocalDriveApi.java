// Stand-in for Google Drive, which no registry serves: Drive.DriveApi over the local drive (see LocalDrive).
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.tasks.Task;

final class LocalDriveApi implements DriveApi {
    @Override
    public PendingResult<Status> requestSync(GoogleApiClient client) {
        return new PendingResult<Status>(Status.RESULT_SUCCESS);
    }

    @Override
    public PendingResult<MetadataBufferResult> query(GoogleApiClient client, Query query) {
        return bufferResult(DriveResourceImpl.client(client).query(query));
    }

    @Override
    public PendingResult<DriveIdResult> fetchDriveId(GoogleApiClient client, String resourceId) {
        final DriveId id = new DriveId(resourceId == null || "root".equals(resourceId) ? "" : resourceId);
        final Task<Metadata> task = DriveResourceImpl.client(client).getMetadata(id.asDriveResource());
        return new PendingResult<DriveIdResult>(new DriveIdResult() {
            @Override
            public DriveId getDriveId() {
                return task.isSuccessful() ? id : null;
            }

            @Override
            public Status getStatus() {
                return DriveResourceImpl.status(task);
            }
        });
    }

    @Override
    public PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient client) {
        return contentsResult(DriveResourceImpl.client(client).createContents());
    }

    @Override
    public DriveFolder getRootFolder(GoogleApiClient client) {
        return new DriveId("").asDriveFolder();
    }

    @Override
    public DriveFolder getFolder(GoogleApiClient client, DriveId id) {
        return id.asDriveFolder();
    }

    @Override
    public DriveFile getFile(GoogleApiClient client, DriveId id) {
        return id.asDriveFile();
    }

    static PendingResult<MetadataBufferResult> bufferResult(final Task<MetadataBuffer> task) {
        return new PendingResult<MetadataBufferResult>(new MetadataBufferResult() {
            @Override
            public MetadataBuffer getMetadataBuffer() {
                return task.isSuccessful() ? task.getResult() : null;
            }

            @Override
            public Status getStatus() {
                return DriveResourceImpl.status(task);
            }
        });
    }

    static PendingResult<DriveContentsResult> contentsResult(final Task<DriveContents> task) {
        return new PendingResult<DriveContentsResult>(new DriveContentsResult() {
            @Override
            public DriveContents getDriveContents() {
                return task.isSuccessful() ? task.getResult() : null;
            }

            @Override
            public Status getStatus() {
                return DriveResourceImpl.status(task);
            }
        });
    }
}
