/*
 * Plain holder for one video result's fields, filled from one JSON row by the video parser.
 */
package com.yahoo.search.yhssdk.data;

/**
 * One video result.
 */
public final class VideoEntry {
    public String title;
    public String url;
    public String thumbUrl;
    public String largeThumbUrl;
    public boolean hasLargeThumb;
    public String duration;
    public String age;
    public String domain;
}
