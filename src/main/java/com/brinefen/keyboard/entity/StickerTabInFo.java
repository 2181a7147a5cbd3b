/*
 * Holds the data shown for one sticker tab: titles, package name, URLs and download text. Every
 * field except isInstalled is private and has only a getter, since the class has no setters and no
 * constructor that takes values. No equals or hashCode is declared, so instances compare by
 * identity.
 */
package com.brinefen.keyboard.entity;

public class StickerTabInFo {
    private String title;
    private String package_name;
    private String icon_url;
    private String flag;
    private String downloads;
    private String top_img_url;
    private String bottom_img_url;
    private String play_url;
    private String direct_google_play;
    private String img_url;


    public boolean isInstalled;

    public String getDirect_google_play() {
        return direct_google_play;
    }

    public String getTitle() {
        return title;
    }

    public String getPackage_name() {
        return package_name;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public String getFlag() {
        return flag;
    }

    public String getDownloads() {
        return downloads;
    }

    public String getTop_img_url() {
        return top_img_url;
    }

    public String getBottom_img_url() {
        return bottom_img_url;
    }

    public String getPlay_url() {
        return play_url;
    }

    /**
     * Returns the public field of the same name, which callers may also write directly.
     */
    public boolean isInstalled() {
        return isInstalled;
    }

    public String getImg_url() {
        return img_url;
    }

    /**
     * Prints only the package name and three URLs; the "paly_url" entry holds play_url.
     */
    @Override
    public String toString() {
        return "StickerTabInFo{" +
                "package_name='" + package_name + '\'' +
                ", icon_url='" + icon_url + '\'' +
                ", img_url='" + img_url + '\'' +
                ", paly_url='" + play_url + '\'' +
                '}';
    }
}
