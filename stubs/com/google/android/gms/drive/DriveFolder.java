// Stand-in for Google Drive, which no registry serves.
package com.google.android.gms.drive;

public interface DriveFolder extends DriveResource {
    String MIME_TYPE = "application/vnd.google-apps.folder";
}
