/*
 * Serializable holder of a description title and content, a plugin size kept as text, and entries
 * carrying an id, package, three image URLs, title and utm.
 */
package com.miriria.promotion.entity;

import java.io.Serializable;

public class EmojiStyles implements Serializable{
	public String description_title;
	public String description_content;
	public String plugin_size;
	public EmojiStyle[] plugins;
	
	public static class EmojiStyle implements Serializable{
		public String id;
		public String package_name;
		public String install_img;
		public String uninstall_img;
		public String detail_img;
		public String title;
		public String utm;
	}
}
