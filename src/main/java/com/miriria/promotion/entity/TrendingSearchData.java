package com.miriria.promotion.entity;

import java.util.List;

/**
 * The trending keywords answer: the titled keyword lists, the search engine ("1" to "4"), the url of
 * engine "4" and the display style.
 */
public class TrendingSearchData {
    public List<TrendingSearchSingleData> keylist;
    public String search;
    public String searchurl;
    public String displaystyle;
}
