package com.brinefen.keyboard.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A newer version of the app, passed to UpgradeAppWithinActivity as the "upgrade_info" extra.
 * Its what's-new text holds lines separated by ';'.
 */
public class NewVersionInfo implements Parcelable {
    private String whatsNew;

    public NewVersionInfo() {
    }

    protected NewVersionInfo(Parcel in) {
        whatsNew = in.readString();
    }

    public String getWhatsNew() {
        return whatsNew;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(whatsNew);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NewVersionInfo> CREATOR = new Creator<NewVersionInfo>() {
        @Override
        public NewVersionInfo createFromParcel(Parcel in) {
            return new NewVersionInfo(in);
        }

        @Override
        public NewVersionInfo[] newArray(int size) {
            return new NewVersionInfo[size];
        }
    };
}
