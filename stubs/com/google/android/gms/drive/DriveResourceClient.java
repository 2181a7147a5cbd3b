// Stand-in for Google Drive, which no registry serves: reads and writes the local drive (see
// LocalDrive). Each call does its work at once and hands back a completed task. A file created here
// counts as uploaded at once: a change listener added to it hears one metadata change, as Drive
// reports a new file that reached the server.
package com.google.android.gms.drive;

import com.google.android.gms.drive.events.ChangeEvent;
import com.google.android.gms.drive.events.ListenerToken;
import com.google.android.gms.drive.events.OnChangeListener;
import com.google.android.gms.drive.query.Filter;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DriveResourceClient {
    private final LocalDrive drive;
    private final File cacheDir;

    DriveResourceClient(LocalDrive drive, File cacheDir) {
        this.drive = drive;
        this.cacheDir = cacheDir;
    }

    public Task<DriveFolder> getRootFolder() {
        return Tasks.forResult(new DriveId("").asDriveFolder());
    }

    public Task<MetadataBuffer> query(Query query) {
        return Tasks.forResult(select(drive.all(new DriveId(""), new ArrayList<Metadata>()), query));
    }

    public Task<MetadataBuffer> queryChildren(DriveFolder folder, Query query) {
        if (!drive.file(folder.getDriveId()).isDirectory()) {
            return Tasks.forException(new IOException("No such folder: " + folder.getDriveId()));
        }
        return Tasks.forResult(select(drive.children(folder.getDriveId()), query));
    }

    public Task<MetadataBuffer> listChildren(DriveFolder folder) {
        return Tasks.forResult(new MetadataBuffer(drive.children(folder.getDriveId())));
    }

    public Task<Metadata> getMetadata(DriveResource resource) {
        Metadata metadata = drive.metadata(resource.getDriveId());
        return metadata != null ? Tasks.forResult(metadata)
                : Tasks.<Metadata>forException(new IOException("No such entry: " + resource.getDriveId()));
    }

    public Task<DriveFolder> createFolder(DriveFolder parent, MetadataChangeSet changeSet) {
        try {
            return Tasks.forResult(drive.create(parent.getDriveId(), changeSet.title, DriveFolder.MIME_TYPE, null)
                    .asDriveFolder());
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    public Task<DriveContents> createContents() {
        try {
            return Tasks.forResult(new DriveContents(staging(), null, DriveFile.MODE_WRITE_ONLY));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    public Task<DriveFile> createFile(DriveFolder parent, MetadataChangeSet changeSet, DriveContents contents) {
        try {
            DriveId id = drive.create(parent.getDriveId(), changeSet.title, changeSet.mimeType,
                    contents != null ? contents.staging : null);
            if (contents != null) {
                contents.staging.delete();
            }
            return Tasks.forResult(id.asDriveFile());
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    /**
     * Changes written to the returned contents stay in the staging file, as there is no
     * commitContents here, unlike Drive's client, which writes them back through that call.
     */
    public Task<DriveContents> openFile(DriveFile file, int mode) {
        File source = drive.file(file.getDriveId());
        if (!source.isFile()) {
            return Tasks.forException(new IOException("No such file: " + file.getDriveId()));
        }
        try {
            File staging = staging();
            if (mode != DriveFile.MODE_WRITE_ONLY) {
                LocalDrive.copy(source, staging);
            }
            return Tasks.forResult(new DriveContents(staging, file.getDriveId(), mode));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    public Task<Void> discardContents(DriveContents contents) {
        contents.staging.delete();
        return Tasks.forResult(null);
    }

    public Task<Void> delete(DriveResource resource) {
        return drive.delete(resource.getDriveId()) ? Tasks.<Void>forResult(null)
                : Tasks.<Void>forException(new IOException("Cannot delete " + resource.getDriveId()));
    }

    public Task<ListenerToken> addChangeListener(final DriveResource resource, final OnChangeListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onChange(new ChangeEvent(resource.getDriveId(), false, true));
            }
        });
        return Tasks.<ListenerToken>forResult(new ListenerToken() {
        });
    }

    /**
     * Reports true without removing anything, and the one event posted by addChangeListener can
     * still arrive afterwards, unlike Drive, where a removed listener hears nothing more.
     */
    public Task<Boolean> removeChangeListener(ListenerToken token) {
        return Tasks.forResult(true);
    }

    private File staging() throws IOException {
        cacheDir.mkdirs();
        return File.createTempFile("drive", ".contents", cacheDir);
    }

    private static MetadataBuffer select(List<Metadata> entries, Query query) {
        Filter filter = query.getFilter();
        List<Metadata> found = new ArrayList<Metadata>();
        for (Metadata m : entries) {
            String path = m.getDriveId().path;
            int slash = path.lastIndexOf('/');
            if (filter.matches(m, new DriveId(slash < 0 ? "" : path.substring(0, slash)))) {
                found.add(m);
            }
        }
        return new MetadataBuffer(found);
    }
}
