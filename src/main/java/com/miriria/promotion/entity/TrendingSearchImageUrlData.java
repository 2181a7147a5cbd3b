package com.miriria.promotion.entity;

import java.util.List;

/** The trending images answer: one image url list per keyword list. */
public class TrendingSearchImageUrlData {
    public List<TrendingSearchSingleImageUrlData> keylist;
}
