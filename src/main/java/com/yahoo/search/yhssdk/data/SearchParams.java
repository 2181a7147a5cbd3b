/*
 * Mutable holder for search request settings such as the query, paging, locale, keyword and
 * app-name lists, source and tag.
 */
package com.yahoo.search.yhssdk.data;

import java.util.ArrayList;

public final class SearchParams {

    public String query;
    public int count;
    public int page;
    public boolean enabled = false;
    public String language;
    public String region;
    public ArrayList<String> keywords;
    public ArrayList<String> appNames;
    public String source;
    public String tag;
}
