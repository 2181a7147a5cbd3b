// Stand-in for Google Drive, which no registry serves: what the local drive knows of an entry.
package com.google.android.gms.drive;

import java.util.Date;

public class Metadata {
    private final DriveId driveId;
    private final String title;
    private final String mimeType;
    private final long fileSize;
    private final Date date;

    Metadata(DriveId driveId, String title, String mimeType, long fileSize, Date date) {
        this.driveId = driveId;
        this.title = title;
        this.mimeType = mimeType;
        this.fileSize = fileSize;
        this.date = date;
    }

    public DriveId getDriveId() {
        return driveId;
    }

    public String getTitle() {
        return title;
    }

    public String getMimeType() {
        return mimeType;
    }

    public long getFileSize() {
        return fileSize;
    }

    public Date getCreatedDate() {
        return date;
    }

    public boolean isFolder() {
        return DriveFolder.MIME_TYPE.equals(mimeType);
    }

    /**
     * Always false, as the local drive has no trash, unlike Drive, where a trashed entry reports
     * true.
     */
    public boolean isTrashed() {
        return false;
    }
}
