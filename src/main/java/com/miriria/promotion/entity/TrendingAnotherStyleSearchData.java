package com.miriria.promotion.entity;

import java.util.List;

/** The trending answer of the second style, whose keywords carry images. */
public class TrendingAnotherStyleSearchData {
    public List<TrendingAnotherStyleSearchSingleData> keylist;
    public String search;
    public String searchurl;
    public String displaystyle;
}
