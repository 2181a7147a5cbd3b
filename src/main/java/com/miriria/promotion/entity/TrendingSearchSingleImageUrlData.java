/*
 * Holds one list of image url strings as a public field.
 */
package com.miriria.promotion.entity;

import java.util.List;

public class TrendingSearchSingleImageUrlData {
    public List<String> imgUrl;
}
