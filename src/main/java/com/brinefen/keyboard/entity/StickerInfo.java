/*
 * Serializable record of one sticker pack's display data: title, package name, image and store
 * URLs, download text, preview names, an asset file path, and a public isInstalled flag. Identity
 * rests on the package name alone, because equals and hashCode read only package_name. Two records
 * for the same package therefore match in hash-based collections even if their other fields
 * differ.
 */
package com.brinefen.keyboard.entity;

import androidx.annotation.Nullable;

import java.io.Serializable;

public class StickerInfo implements Serializable {
    private String title;
    private String package_name;
    private String icon_url;
    private String flag;
    private String downloads;
    private String top_img_url;
    private String bottom_img_url;
    private String play_url;
    private String previewName;
    private String detailPreviewTopName;
    private String detailPreviewBottomName;
    private String direct_google_play;

    public String getAssertsFilePath() {
        return assertsFilePath;
    }

    public void setAssertsFilePath(String assertsFilePath) {
        this.assertsFilePath = assertsFilePath;
    }

    private String assertsFilePath;
    /**
     * Public and mutable. It plays no part in equality but is printed by toString.
     */
    public boolean isInstalled;

    /**
     * After the same-object check, equality needs the other record's package_name to be non-null
     * and equal to this one's. A record with a null package_name therefore equals only itself. All
     * other fields, including isInstalled, are ignored.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if(obj == this) return true;
        if (obj instanceof StickerInfo) {
            StickerInfo info = (StickerInfo) obj;
            if (info.package_name != null && info.package_name.equals(this.package_name)) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Agrees with equals: built only from package_name, with 0 when it is null.
     */
    @Override
    public int hashCode() {
        return package_name != null ? package_name.hashCode() : 0;
    }

    public String getDirect_google_play() {
        return direct_google_play;
    }

    public void setDirect_google_play(String direct_google_play) {
        this.direct_google_play = direct_google_play;
    }

    public String getPreviewName() {
        return previewName;
    }

    public void setPreviewName(String previewName) {
        this.previewName = previewName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPackage_name() {
        return package_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getDownloads() {
        return downloads;
    }

    public void setDownloads(String downloads) {
        this.downloads = downloads;
    }

    public String getTop_img_url() {
        return top_img_url;
    }

    public void setTop_img_url(String top_img_url) {
        this.top_img_url = top_img_url;
    }

    public String getBottom_img_url() {
        return bottom_img_url;
    }

    public void setBottom_img_url(String bottom_img_url) {
        this.bottom_img_url = bottom_img_url;
    }

    public String getPlay_url() {
        return play_url;
    }

    public void setPlay_url(String play_url) {
        this.play_url = play_url;
    }

    public String getDetailPreviewTopName() {
        return detailPreviewTopName;
    }

    public void setDetailPreviewTopName(String detailPreviewTopName) {
        this.detailPreviewTopName = detailPreviewTopName;
    }

    public String getDetailPreviewBottomName() {
        return detailPreviewBottomName;
    }

    public void setDetailPreviewBottomName(String detailPreviewBottomName) {
        this.detailPreviewBottomName = detailPreviewBottomName;
    }

    /**
     * Leaves out previewName, both detail preview names, direct_google_play and assertsFilePath.
     */
    @Override
    public String toString() {
        return "StickerInfo{" +
                "title='" + title + '\'' +
                ", package_name='" + package_name + '\'' +
                ", icon_url='" + icon_url + '\'' +
                ", flag='" + flag + '\'' +
                ", downloads='" + downloads + '\'' +
                ", top_img_url='" + top_img_url + '\'' +
                ", bottom_img_url='" + bottom_img_url + '\'' +
                ", play_url='" + play_url + '\'' +
                ", isInstalled=" + isInstalled +
                '}';
    }
}
