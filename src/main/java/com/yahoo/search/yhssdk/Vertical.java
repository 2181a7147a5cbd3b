/*
 * Defines four search verticals, each pairing a fixed label string with the string resource id of
 * its display name.
 */
package com.yahoo.search.yhssdk;

/**
 * Search verticals
 */
public enum Vertical {

    WEB("Web", R.string.yssdk_vertical_web),
    IMAGE("Image", R.string.yssdk_vertical_image),
    VIDEO("Video", R.string.yssdk_vertical_video),
    LOCAL("Local", R.string.yssdk_vertical_local);

    public String label;
    public int labelResId;

    Vertical(String label, int labelResId) {
        this.label = label;
        this.labelResId = labelResId;
    }
}
