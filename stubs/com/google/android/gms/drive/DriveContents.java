// Stand-in for Google Drive, which no registry serves: contents are staged in a temporary file and
// reach the drive when a file is created with them.
package com.google.android.gms.drive;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class DriveContents {
    final File staging;
    final DriveId driveId;
    final int mode;

    DriveContents(File staging, DriveId driveId, int mode) {
        this.staging = staging;
        this.driveId = driveId;
        this.mode = mode;
    }

    public DriveId getDriveId() {
        return driveId;
    }

    public int getMode() {
        return mode;
    }

    public InputStream getInputStream() {
        try {
            return new FileInputStream(staging);
        } catch (FileNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public OutputStream getOutputStream() {
        try {
            return new FileOutputStream(staging);
        } catch (FileNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
