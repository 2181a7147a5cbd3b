/*
 * Mutable bean of four string fields, each with a getter and a setter that store and return the
 * value as given, with no checks. A field the host never set reads back as null, since no
 * constructor fills any of them.
 */
package com.yahoo.search.yhssdk.data.share;

/**
 * An image the user picked, handed to the host app.
 */
public class ImageSearchResult {
    private String photoUrl;
    private String thumbUrl;
    private String title;
    private String description;

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
