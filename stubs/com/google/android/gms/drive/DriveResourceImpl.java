// Stand-in for Google Drive, which no registry serves: a handle on one entry of the local drive. Its GoogleApiClient methods
// work on the drive of the client's context through a DriveResourceClient; a change listener
// hears one metadata change, as Drive reports an entry that reached the server.
package com.google.android.gms.drive;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.events.ChangeEvent;
import com.google.android.gms.drive.events.ChangeListener;
import com.google.android.gms.tasks.Task;

final class DriveResourceImpl implements DriveFolder, DriveFile {
    private final DriveId id;

    DriveResourceImpl(DriveId id) {
        this.id = id;
    }

    @Override
    public DriveId getDriveId() {
        return id;
    }

    static DriveResourceClient client(GoogleApiClient client) {
        return Drive.getDriveResourceClient(client.getContext(), null);
    }

    static Status status(Task<?> task) {
        return task.isSuccessful() ? Status.RESULT_SUCCESS
                : new Status(8, task.getException() != null ? task.getException().getMessage() : null);
    }

    @Override
    public PendingResult<MetadataResult> getMetadata(GoogleApiClient client) {
        final Task<Metadata> task = client(client).getMetadata(this);
        return new PendingResult<MetadataResult>(new MetadataResult() {
            @Override
            public Metadata getMetadata() {
                return task.isSuccessful() ? task.getResult() : null;
            }

            @Override
            public Status getStatus() {
                return status(task);
            }
        });
    }

    /** The local drive keeps only titles and MIME types, which are set at creation: nothing changes. */
    @Override
    public PendingResult<MetadataResult> updateMetadata(GoogleApiClient client, MetadataChangeSet changeSet) {
        return getMetadata(client);
    }

    @Override
    public PendingResult<Status> addChangeListener(GoogleApiClient client, final ChangeListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onChange(new ChangeEvent(id, false, true));
            }
        });
        return new PendingResult<Status>(Status.RESULT_SUCCESS);
    }

    @Override
    public PendingResult<Status> removeChangeListener(GoogleApiClient client, ChangeListener listener) {
        return new PendingResult<Status>(Status.RESULT_SUCCESS);
    }

    @Override
    public PendingResult<Status> delete(GoogleApiClient client) {
        return new PendingResult<Status>(status(client(client).delete(this)));
    }

    @Override
    public PendingResult<DriveFolderResult> createFolder(GoogleApiClient client, MetadataChangeSet changeSet) {
        final Task<DriveFolder> task = client(client).createFolder(this, changeSet);
        return new PendingResult<DriveFolderResult>(new DriveFolderResult() {
            @Override
            public DriveFolder getDriveFolder() {
                return task.isSuccessful() ? task.getResult() : null;
            }

            @Override
            public Status getStatus() {
                return status(task);
            }
        });
    }

    @Override
    public PendingResult<DriveFileResult> createFile(GoogleApiClient client, MetadataChangeSet changeSet,
            DriveContents contents) {
        final Task<DriveFile> task = client(client).createFile(this, changeSet, contents);
        return new PendingResult<DriveFileResult>(new DriveFileResult() {
            @Override
            public DriveFile getDriveFile() {
                return task.isSuccessful() ? task.getResult() : null;
            }

            @Override
            public Status getStatus() {
                return status(task);
            }
        });
    }

    @Override
    public PendingResult<DriveApi.MetadataBufferResult> listChildren(GoogleApiClient client) {
        return LocalDriveApi.bufferResult(client(client).listChildren(this));
    }

    @Override
    public PendingResult<DriveApi.DriveContentsResult> open(GoogleApiClient client, int mode,
            DownloadProgressListener listener) {
        return LocalDriveApi.contentsResult(client(client).openFile(this, mode));
    }
}
