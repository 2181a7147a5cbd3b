package com.android.inputmethod.latin.kkuirearch.extras;

/**
 * One page of the keyboard's art panel: an installed art package (type 0), the built-in greeting
 * page (type 1) or an online art pack (type 2). Stored by package name as JSON under
 * "pref_art_pacakge_collection".
 */
public class ExtraInfo {
    public String packageName;
    /** The label shown as the page title; empty until it is known. */
    public String title = "";
    /** The online pack's icon address (type 2). */
    public String icon;
    public int type;
}
