package com.common.google.drive;

/** MIME types of the files put on Drive. */
public final class DriveFileUtils {
    /** Backup files have no registered extension; they are stored as compressed data. */
    static final String DEFAULT_MIME_TYPE = "application/x-compressed";

    private DriveFileUtils() {
    }

    /**
     * The type registered for the path's extension, or "application/x-compressed", the type that
     * DriveManager.listChildFiles lists, when none is registered.
     */
    public static String getMimeType(String path) {
        String mimeType = DriveManager.getMimeType(path);
        return mimeType != null ? mimeType : DEFAULT_MIME_TYPE;
    }
}
