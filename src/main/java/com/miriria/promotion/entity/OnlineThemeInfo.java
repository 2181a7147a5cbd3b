/*
 * Serializable record of one theme's title, image, icon, URL, package name, direct_google_play and
 * category strings.
 */
package com.miriria.promotion.entity;

import java.io.Serializable;

public class OnlineThemeInfo implements Serializable {

	public String title;//标题
	public String image;
	public String icon;
	public String url;
	public String package_name;
	public String direct_google_play;
	public String category;

}
