/*
 * Holds one image result's URLs, pixel sizes, text and source fields, and carries them across
 * Android Parcels. writeToParcel and the private Parcel constructor must write and read the same
 * fields in the same order. The full URL and the alternate thumbnail are each preceded by a
 * presence byte, so absent values take no further space. hasAltThumb is private and only the
 * Parcel constructor sets it true, so getThumbUrl can return altThumbUrl only on an item that was
 * unmarshalled.
 */
package com.yahoo.search.yhssdk.data;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageItem implements Parcelable {
    public String contextUrl;
    public String sourceHost;
    public String snippet;
    public String fullUrl;
    public boolean hasFullUrl;
    public boolean selected;
    public String url;
    public int width;
    public int position;
    public int height;
    public String description;
    public String title;
    private int thumbWidth;
    private int thumbHeight;
    private String thumbUrl;
    private String altThumbUrl;
    private boolean hasAltThumb;
    private String caption;
    private String sourceName;
    private String sourceLabel;
    private long timestamp;


    /**
     * Defaults are set first and the arguments are assigned after them. Title and description
     * start as empty strings, position -1 means the item has no list position yet, and both
     * presence flags start false, so fullUrl and altThumbUrl are null.
     */
    public ImageItem(String url, int thumbWidth, int thumbHeight, String thumbUrl, int width,
                     int height, String caption, long timestamp, String sourceName, String sourceLabel) {
        this.fullUrl = null;
        this.altThumbUrl = null;
        this.caption = null;
        this.title = "";
        this.description = "";
        this.position = -1;
        contextUrl = null;
        this.url = url;
        this.thumbWidth = thumbWidth;
        this.thumbHeight = thumbHeight;
        this.thumbUrl = thumbUrl;
        this.width = width;
        this.height = height;
        hasFullUrl = false;
        hasAltThumb = false;
        this.caption = caption;
        selected = false;
        this.sourceName = sourceName;
        this.sourceLabel = sourceLabel;
        this.timestamp = timestamp;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reading one field out of order
     * would shift every later value. Description, position and selected are never written to the
     * parcel, so a restored item keeps the defaults set just below: "", -1 and false.
     */
    private ImageItem(Parcel in) {
        fullUrl = null;
        altThumbUrl = null;
        caption = null;
        title = "";
        description = "";
        position = -1;
        contextUrl = null;
        timestamp = in.readLong();
        url = in.readString();
        thumbWidth = in.readInt();
        thumbHeight = in.readInt();
        thumbUrl = in.readString();
        width = in.readInt();
        height = in.readInt();
        caption = in.readString();
        title = in.readString();
        sourceHost = in.readString();
        snippet = in.readString();
        contextUrl = in.readString();
        // Pairs with writeValue at the matching step in writeToParcel; readString here would not
        // match the written format.
        sourceName = (String) in.readValue(String.class.getClassLoader());
        sourceLabel = (String) in.readValue(String.class.getClassLoader());
        byte hasFullUrl = in.readByte();
        // A byte of 1 means a string follows. A byte of 0 means nothing follows, so fullUrl keeps
        // the null set above and hasFullUrl stays false.
        if (hasFullUrl > 0) {
            this.hasFullUrl = true;
            fullUrl = in.readString();
        }
        byte hasAltThumb = in.readByte();
        if (hasAltThumb > 0) {
            this.hasAltThumb = true;
            altThumbUrl = in.readString();
        }
    }

    /**
     * Prefers the alternate thumbnail when its flag is set and otherwise falls back to thumbUrl.
     */
    public final String getThumbUrl() {
        return hasAltThumb ? altThumbUrl : thumbUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(timestamp);
        dest.writeString(url);
        dest.writeInt(thumbWidth);
        dest.writeInt(thumbHeight);
        dest.writeString(thumbUrl);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(caption);
        dest.writeString(title);
        dest.writeString(sourceHost);
        dest.writeString(snippet);
        dest.writeString(contextUrl);
        dest.writeValue(sourceName);
        dest.writeValue(sourceLabel);
        // The presence byte must come before the optional string because the reader checks the
        // byte to decide whether to read one.
        if (hasFullUrl) {
            dest.writeByte((byte) 1);
            dest.writeString(fullUrl);
        } else {
            dest.writeByte((byte) 0);
        }
        if (hasAltThumb) {
            dest.writeByte((byte) 1);
            dest.writeString(altThumbUrl);
        } else {
            dest.writeByte((byte) 0);
        }

    }

    /**
     * Android finds this field by reflection to rebuild ImageItem objects and arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<ImageItem> CREATOR
            = new Parcelable.Creator<ImageItem>() {
        public ImageItem createFromParcel(Parcel in) {
            return new ImageItem(in);
        }

        public ImageItem[] newArray(int size) {
            return new ImageItem[size];
        }
    };
}
