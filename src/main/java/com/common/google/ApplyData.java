/*
 * Holds one Drive request. DriveManager.applyAction reads the action and the names, and its
 * callback stores the root and sub folder ids as they are found or created. For delete and lookup,
 * the file title is fileName, then a dot, then fileNamePrefix.
 */
package com.common.google;

import com.google.android.gms.drive.DriveId;

public final class ApplyData {
    int action;
    String sourceFile;
    public String fileName;
    String fileNamePrefix;
    String rootFolderName;
    /**
     * The constructor leaves this null; it is set once the root folder is found or created, and
     * the same holds for subFolderId.
     */
    DriveId rootFolderId;
    String subFolderName;
    DriveId subFolderId;
    String mimeType;

    public ApplyData(int action, String sourceFile, String fileName, String fileNamePrefix,
                     String rootFolderName, String subFolderName, String mimeType) {
        this.action = action;
        this.sourceFile = sourceFile;
        this.fileName = fileName;
        this.fileNamePrefix = fileNamePrefix;
        this.rootFolderName = rootFolderName;
        this.subFolderName = subFolderName;
        this.mimeType = mimeType;
    }

    @Override
    public final String toString() {
        // The two id fields print under the labels rootFolderNameId and subFolderNameId.
        return "ApplyData{" +
                "action=" + action +
                ", sourceFile='" + sourceFile + '\'' +
                ", fileName='" + fileName + '\'' +
                ", fileNamePrefix='" + fileNamePrefix + '\'' +
                ", rootFolderName='" + rootFolderName + '\'' +
                ", rootFolderNameId='" + rootFolderId + '\'' +
                ", subFolderName='" + subFolderName + '\'' +
                ", subFolderNameId='" + subFolderId + '\'' +
                ", mimeType='" + mimeType + '\'' +
                '}';
    }
}
