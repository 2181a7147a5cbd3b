// Stand-in for Google Drive, which no registry serves.
package com.google.android.gms.drive;

public interface DriveResource {
    DriveId getDriveId();
}
