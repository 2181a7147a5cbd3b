/*
 * Holds a title and its list of keyword items as public fields.
 */
package com.miriria.promotion.entity;

import java.util.List;

public class TrendingAnotherStyleSearchSingleData {
    public String title;
    public List<TrendingAnotherStyleSearchKeywordItem> keywords;
}
