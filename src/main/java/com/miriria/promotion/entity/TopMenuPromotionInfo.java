package com.miriria.promotion.entity;

/** One top menu promotion as the service sends it. */
public class TopMenuPromotionInfo {
    public String title;
    public String icon;
    public String url;
    public String package_name;
}
