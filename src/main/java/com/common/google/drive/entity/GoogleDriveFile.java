/*
 * Holds a Drive file entry's display name, size, upload date text and a flag, and lets it travel
 * between Android components as a Parcel through CREATOR, the private Parcel constructor and
 * writeToParcel. Identity is the display name alone: equals and hashCode ignore every other field,
 * so two entries with the same name count as the same file.
 */
package com.common.google.drive.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class GoogleDriveFile implements Parcelable {
    public String displayName;
    public long size = 0L;
    public String uploadDate;
    public boolean flagged;

    public static final Parcelable.Creator<GoogleDriveFile> CREATOR = new Parcelable.Creator<GoogleDriveFile>() {
        @Override
        public GoogleDriveFile createFromParcel(Parcel source) {
            return new GoogleDriveFile(source);
        }

        @Override
        public GoogleDriveFile[] newArray(int size) {
            return new GoogleDriveFile[size];
        }
    };

    public GoogleDriveFile() {}

    /**
     * Fields are read in exactly the order writeToParcel writes them: size, displayName,
     * uploadDate, flagged. Changing the order on one side only misreads every field after it.
     */
    private GoogleDriveFile(Parcel in) {
        size = in.readLong();
        displayName = in.readString();
        uploadDate = in.readString();
        // The flag travels as an int, 1 or 0, and any non-zero value reads back as true.
        flagged = in.readInt() != 0;
    }

    @Override
    public int describeContents() {
        // Zero, because no field holds a file descriptor that would need the special contents
        // flag.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(size);
        dest.writeString(displayName);
        dest.writeString(uploadDate);
        dest.writeInt(flagged ? 1 : 0);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof GoogleDriveFile) {
            GoogleDriveFile f = (GoogleDriveFile) o;
            // Two entries with the same name but a different size, date or flag compare equal;
            // TextUtils.equals also treats two null names as equal.
            return TextUtils.equals(f.displayName, this.displayName);
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Hashes only the name so that equal objects, which share a name, also share a hash; a
        // null name maps to 0.
        return displayName == null ? 0 : displayName.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Song{")
            .append("mSize=").append(this.size)
            .append(", mDisplayName='").append(this.displayName)
            .append(", uploadDate='").append(this.uploadDate)
            .append("}");
        return sb.toString();
    }
}
