/*
 * Read-only sticker tab entry with private strings exposed only through getters, plus a public
 * isInstalled flag that isInstalled() also returns. No shown code assigns the private fields.
 * Unlike StickerInfo, it is not Serializable and adds img_url.
 */
package com.miriria.promotion.entity;

public class StickerTabInFo {

	private String title;

	private String package_name;

	private String icon_url;

	private String img_url;

	private String play_url;

	private String direct_google_play;

	public boolean isInstalled;

	private String flag;

    private String downloads;
    
    private String top_img_url;
    
    private String bottom_img_url;

	public String getTitle() {
		return title;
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

	public boolean isInstalled() {
		return isInstalled;
	}

	public String getPackage_name() {
		return package_name;
	}

	public String getIcon_url() {
		return icon_url;
	}

	public String getImg_url() {
		return img_url;
	}

	public String getPlay_url() {
		return play_url;
	}
	
	public String getDirect_google_play() {
		return direct_google_play;
	}

	/**
	 * Prints only package_name, icon_url, img_url and play_url, the last under the label paly_url.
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
