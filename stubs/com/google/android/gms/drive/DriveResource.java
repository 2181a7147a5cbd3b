// Stand-in for Google Drive, which no registry serves.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.events.ChangeListener;

public interface DriveResource {
    interface MetadataResult extends Result {
        Metadata getMetadata();
    }

    DriveId getDriveId();

    PendingResult<MetadataResult> getMetadata(GoogleApiClient client);

    PendingResult<MetadataResult> updateMetadata(GoogleApiClient client, MetadataChangeSet changeSet);

    PendingResult<Status> addChangeListener(GoogleApiClient client, ChangeListener listener);

    PendingResult<Status> removeChangeListener(GoogleApiClient client, ChangeListener listener);

    PendingResult<Status> delete(GoogleApiClient client);
}
