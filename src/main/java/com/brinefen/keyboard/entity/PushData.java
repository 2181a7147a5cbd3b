package com.brinefen.keyboard.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One pushed message for PushWindowActivity, passed as the PUSH_DATA extra: an icon link, a
 * title, a version name, contents separated by ';', the package it is about and the link the
 * action button opens. An empty PushData holds empty strings.
 */
public class PushData implements Parcelable {
    public static final String PUSH_DATA = "push_data";

    public String mImageLink = "";
    public String mTitle = "";
    public String mVersionName = "";
    public String mContents = "";
    public String mPackageName = "";
    public String mUpdateLink = "";

    public PushData() {
    }

    protected PushData(Parcel in) {
        mImageLink = in.readString();
        mTitle = in.readString();
        mVersionName = in.readString();
        mContents = in.readString();
        mPackageName = in.readString();
        mUpdateLink = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mImageLink);
        dest.writeString(mTitle);
        dest.writeString(mVersionName);
        dest.writeString(mContents);
        dest.writeString(mPackageName);
        dest.writeString(mUpdateLink);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PushData> CREATOR = new Creator<PushData>() {
        @Override
        public PushData createFromParcel(Parcel in) {
            return new PushData(in);
        }

        @Override
        public PushData[] newArray(int size) {
            return new PushData[size];
        }
    };
}
