// Stand-in for Google Drive, which no registry serves.
package com.google.android.gms.drive;

public interface DriveFile extends DriveResource {
    int MODE_READ_ONLY = 268435456;
    int MODE_READ_WRITE = 805306368;
    int MODE_WRITE_ONLY = 536870912;
}
