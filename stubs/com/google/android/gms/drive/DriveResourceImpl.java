// Stand-in for Google Drive, which no registry serves: a handle on one entry of the local drive (see LocalDrive), as
// DriveId.asDriveFolder and asDriveFile hand it out; DriveResourceClient does the work on it.
package com.google.android.gms.drive;

final class DriveResourceImpl implements DriveFolder, DriveFile {
    private final DriveId id;

    DriveResourceImpl(DriveId id) {
        this.id = id;
    }

    @Override
    public DriveId getDriveId() {
        return id;
    }
}
