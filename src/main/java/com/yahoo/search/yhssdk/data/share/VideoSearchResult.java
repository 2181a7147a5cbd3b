/*
 * The url is fixed by the constructor and cannot change afterwards. Title, duration and age have
 * setters and read back null until set, and no value is checked or altered on the way in or out.
 */
package com.yahoo.search.yhssdk.data.share;

/**
 * A video the user picked, handed to the host app.
 */
public class VideoSearchResult {
    private final String url;
    private String title;
    private String duration;
    private String age;

    public VideoSearchResult(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }
}
