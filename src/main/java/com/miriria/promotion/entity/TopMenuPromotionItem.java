package com.miriria.promotion.entity;

/** A top menu promotion as the keyboard keeps it, with whether the user has clicked it. */
public class TopMenuPromotionItem {
    public String title;
    public String icon;
    public String url;
    public String package_name;
    public boolean isClicked;
}
