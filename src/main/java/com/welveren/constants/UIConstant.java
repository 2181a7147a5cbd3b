/*
 * Collects shared UI constants: a one-day span in milliseconds (1000*60*60*24 = 86,400,000, which
 * fits in int before being widened to long) and string keys for a cloud-permission flag, Google
 * Drive account details and login page launch tracking.
 */
package com.welveren.constants;

public class UIConstant {

	/**
	 * UI显示相关的常量都放到这个文件中. 如果确定字段只是相关一个接口, 可以放到这个接口的静态常量文件中.
	 * 
	 * 检查字符串引用的方法: 在使用的地方选定字符串后, Ctrl+Shift+G可以快速找到所有引用
	 */

	public static final long ONE_DAY_DELAY = 1000 * 60 * 60 * 24;

	public static final String PREF_USER_HAS_ALLOW_TO_CLOUD = "pref_user_has_allow_to_cloud";

	/************ Google drive用到的常量 *********************/
	public static final String GOOGLE_DRIVE_USER_NAME = "google_drive_user_name";

	public static final String GOOGLE_DRIVE_USER_EMAIL = "google_drive_user_email";

	public static final String GOOGLE_DRIVE_USER_PHOTO = "google_drive_user_photo";

	/**
	 * Google drive login page launched time and count.
	 */
	public static final String GD_LOGIN_PAGE_LAUNCH_TIME = "google_drive_login_page_launch_time";
	public static final String GD_LOGIN_PAGE_LAUNCH_COUNT = "google_drive_login_page_launch_count";

}
