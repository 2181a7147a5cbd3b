/*
 * Serializable holder of an array of entries, each with a package name, image, title and content
 * string.
 */
package com.miriria.promotion.entity;

import java.io.Serializable;

public class EmojiPrompt implements Serializable{
	public EmojiStyle[] plugins;

	public static class EmojiStyle implements Serializable{
		public String package_name;
		public String img;
		public String title;
		public String content;
	}
}
