/*
 * Holds an ad refresh flag, two integer intervals and two strings, plus two string constants,
 * "click" and "down".
 */
package com.miriria.promotion.entity;

public class AdPolicyData {

    public boolean bool_ad_refresh_enable;
    public int str_ad_refresh_interval;
    public int str_ad_timeout_interval;
    public String str_ad_layout;
    public String str_ad_trigger_method;

    public static final String AD_TRIGGER_CLICK = "click";
    public static final String AD_COVER_IMG_DOWN = "down";

}
