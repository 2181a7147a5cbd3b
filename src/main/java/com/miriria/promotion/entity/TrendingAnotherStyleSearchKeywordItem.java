/*
 * One trending keyword with its image, flag and source strings.
 */
package com.miriria.promotion.entity;

public class TrendingAnotherStyleSearchKeywordItem {
    public String keyword;
    public String image;
    public String flag;
    public String source;
}
