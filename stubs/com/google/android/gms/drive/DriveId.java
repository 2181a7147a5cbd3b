// Stand-in for Google Drive, which no registry serves: the id of an entry of the local drive (its
// path below the drive's root; see LocalDrive).
package com.google.android.gms.drive;

import android.os.Parcel;
import android.os.Parcelable;

public class DriveId implements Parcelable {
    final String path;

    DriveId(String path) {
        this.path = path;
    }

    /**
     * Never null here, since every local entry counts as uploaded, unlike Drive, where it is null
     * until the resource reaches the server; the root gives "root".
     */
    public String getResourceId() {
        return path.isEmpty() ? "root" : path;
    }

    public String encodeToString() {
        return "DriveId:" + path;
    }

    public DriveFolder asDriveFolder() {
        return new DriveResourceImpl(this);
    }

    public DriveFile asDriveFile() {
        return new DriveResourceImpl(this);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DriveId && path.equals(((DriveId) o).path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        return encodeToString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
    }

    public static final Parcelable.Creator<DriveId> CREATOR = new Parcelable.Creator<DriveId>() {
        @Override
        public DriveId createFromParcel(Parcel source) {
            return new DriveId(source.readString());
        }

        @Override
        public DriveId[] newArray(int size) {
            return new DriveId[size];
        }
    };
}
