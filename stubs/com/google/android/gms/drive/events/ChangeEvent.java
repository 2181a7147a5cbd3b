// Stand-in for Google Drive change events, which no registry serves.
package com.google.android.gms.drive.events;

import com.google.android.gms.drive.DriveId;

/**
 * Has no hasBeenDeleted, unlike Drive's change event.
 */
public final class ChangeEvent {
    private final DriveId driveId;
    private final boolean contentChanged;
    private final boolean metadataChanged;

    public ChangeEvent(DriveId driveId, boolean contentChanged, boolean metadataChanged) {
        this.driveId = driveId;
        this.contentChanged = contentChanged;
        this.metadataChanged = metadataChanged;
    }

    public DriveId getDriveId() {
        return driveId;
    }

    public boolean hasContentChanged() {
        return contentChanged;
    }

    public boolean hasMetadataChanged() {
        return metadataChanged;
    }
}
