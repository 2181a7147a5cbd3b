/*
 * Holds one title and its list of plain keyword strings as public fields.
 */
package com.miriria.promotion.entity;

import java.util.List;

public class TrendingSearchSingleData {
    public String title;
    public List<String> keywords;
}
