package com.yahoo.search.yhssdk.data.share;

/**
 * A web page the user picked, handed to the host app.
 */
public class WebSearchResult {
    private final String url;
    private String title;

    public WebSearchResult(String url) {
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
}
