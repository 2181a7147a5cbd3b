/*
 * Carries one Google Drive request through DriveHelper's asynchronous chain. The action code picks
 * what happens once the folders are resolved, and the names describe the local source and the
 * Drive target. The two folder IDs are filled in along the way as the root folder and subfolder
 * are found or created.
 */
package com.welveren.google;

public class ApplyData {
	/**
	 * Action codes read by DriveHelper.applyGoogleDrive and its result listener; UPDATE starts
	 * nothing there.
	 */
	public static final int CREATE = 0;
	public static final int DELETE = 1;
	public static final int UPDATE = 2;
	public static final int QUERY = 3;
	public final static int DONWLOAD = 4;
	/**
	 * MIME type value a caller can pass for zip uploads; DriveHelper forwards mimeType unchanged
	 * to file creation.
	 */
	public static final String MIME_ZIP = "application/x-compressed";

	private int action;
	private String sourceFile;
	private String fileName;
	private String fileNameSuffix;
	private String rootFolderName;
	/**
	 * Set by DriveHelper once the root folder is found or created; null before then.
	 */
	private String rootFolderNameId;
	private String subFolderName;
	private String subFolderNameId;
	private String mimeType;

	/**
	 * The two folder IDs are not parameters and start null.
	 */
	public ApplyData(int action, String sourceFile, String fileName, String fileNameSuffix, String rootFolderName,
			String subFolderName, String mimeType) {
		this.action = action;
		this.sourceFile = sourceFile;
		this.fileName = fileName;
		this.fileNameSuffix = fileNameSuffix;
		this.rootFolderName = rootFolderName;
		this.subFolderName = subFolderName;
		this.mimeType = mimeType;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public String getSourceFile() {
		return sourceFile;
	}

	public void setSourceFile(String sourceFile) {
		this.sourceFile = sourceFile;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * For download and delete the Drive file name is built as fileName + "." + fileNameSuffix,
	 * e.g. "backup" and "zip" give "backup.zip".
	 */
	public String getFileNameSuffix() {
		return fileNameSuffix;
	}

	public void setFileNameSuffix(String fileNameSuffix) {
		this.fileNameSuffix = fileNameSuffix;
	}

	public String getRootFolderName() {
		return rootFolderName;
	}

	public void setRootFolderName(String rootFolderName) {
		this.rootFolderName = rootFolderName;
	}

	public String getRootFolderNameId() {
		return rootFolderNameId;
	}

	public void setRootFolderNameId(String rootFolderNameId) {
		this.rootFolderNameId = rootFolderNameId;
	}

	public String getSubFolderName() {
		return subFolderName;
	}

	public void setSubFolderName(String subFolderName) {
		this.subFolderName = subFolderName;
	}

	public String getSubFolderNameId() {
		return subFolderNameId;
	}

	public void setSubFolderNameId(String subFolderNameId) {
		this.subFolderNameId = subFolderNameId;
	}

	@Override
	public String toString() {
		return "ApplyData{" + "action=" + action + ", sourceFile='" + sourceFile + '\'' + ", fileName='" + fileName
				+ '\'' + ", fileNamePrefix='" + fileNameSuffix + '\'' + ", rootFolderName='" + rootFolderName + '\''
				+ ", rootFolderNameId='" + rootFolderNameId + '\'' + ", subFolderName='" + subFolderName + '\''
				+ ", subFolderNameId='" + subFolderNameId + '\'' + ", mimeType='" + mimeType + '\'' + '}';
	}
}
