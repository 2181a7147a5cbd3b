/*
 * Serializable bean for one sticker entry. It holds a title, package name, icon and two image
 * URLs, a flag, a download count kept as text, a Play URL and direct_google_play, each with a
 * getter and setter.
 */
package com.miriria.promotion.entity;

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
	
	private String direct_google_play;
	
	/**
	 * Public and without accessors, unlike the other fields, so callers set the install state
	 * directly; it is included in toString.
	 */
	public boolean isInstalled;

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
	
	public String getDirect_google_play() {
		return direct_google_play;
	}

	public void setDirect_google_play(String direct_google_play) {
		this.direct_google_play = direct_google_play;
	}

	/**
	 * Debug text covers every field except direct_google_play; an entry with only a title set
	 * prints null for the other strings and isInstalled=false.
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
