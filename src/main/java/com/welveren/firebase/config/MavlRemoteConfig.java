/*
 * Wraps Firebase Remote Config in a lazily created singleton and holds the parameter keys the app
 * reads from it. The first getInstane call runs the private constructor, which applies settings
 * with developer mode off and immediately starts fetchConfig. fetchConfig requests values with a
 * one-hour cache window and activates them only when the fetch succeeds. Until then, readers of
 * getRemoteConfigRef see the previously active values. Callers look values up on that reference
 * using the CONFIG_KEY constants.
 */
package com.welveren.firebase.config;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class MavlRemoteConfig {

	/**
	 * Cache expiration time of cloud config in seconds.
	 */
	private static final long CACHE_EXPIRATION = 60 * 60;

	private static final String TAG = "MavlRemoteConfig";

	/**
	 * Single shared instance; stays null until the first getInstane call.
	 */
	private static MavlRemoteConfig sInstane = null;

	// Global static keys
	public static final String CONFIG_KEY_JSON_LOCK_AD_POLICY = "json_lock_ad_policy";
	public static final String CONFIG_KEY_JSON_EMOJI_RECENT_PROMOTE_APPS = "emoji_recent_promote_apps";
	public static final String CONFIG_KEY_BOOL_CHARGING_LOCKER_ENABLE_DIALOG_SHOW = "bool_cled_show";
	/**
	 * These key strings must match parameter names defined on the Remote Config server; an unknown
	 * name makes lookups return the library's default value.
	 */
	public static final String CONFIG_KEY_BOOL_UDC_ENABLE = "bool_udc_enable";
	public static final String CONFIG_KEY_BOOL_CALLER_ID_NEW_USER_ENABLE = "bool_caller_id_new_user_enable";
	public static final String CONFIG_KEY_BOOL_CALLER_ID_OLD_USER_ENABLE = "bool_caller_id_old_user_enable";

	/**
	 * 需要远程设置的开关
	 */
	public static final String CONFIG_KEY_BOOL_MEMORY_CLEAN_ENABLE = "bool_memory_clean_enable";// 清除缓存开关
	public static final String CONFIG_KEY_BOOL_SHUFFLE_ENABLE = "bool_shuffle_enable";// shuffle Game开关
	public static final String CONFIG_KEY_BOOL_RATE_US_ENABLE = "bool_rate_us_enable";// 五星好评开关

	/**
	 * app_search
	 */
	public static final String CONFIG_KEY_INT_SEARCH_STYLE = "int_search_style";

	/**
	 * emoji_setting
	 */
	public static final String CONFIG_KEY_EMOJI_SETTING_TEXT_CONTENT = "emoji_setting_text_content";
	public static final String CONFIG_KEY_EMOJI_SETTING_IMG_FOR_ANDROID = "emoji_setting_img_for_android";
	public static final String CONFIG_KEY_EMOJI_SETTING_TEXT_FOR_ANDROID = "emoji_setting_text_for_android";
	public static final String CONFIG_KEY_EMOJI_SETTING_TEXT_FOR_EMOJI_ONE = "emoji_setting_text_for_emoji_one";
	public static final String CONFIG_KEY_EMOJI_SETTING_IMG_FOR_EMOJI_ONE_INSTALL = "emoji_setting_img_for_emoji_one_install";
	public static final String CONFIG_KEY_EMOJI_SETTING_TEXT_FOR_TWITTER = "emoji_setting_text_for_twitter";
	public static final String CONFIG_KEY_EMOJI_SETTING_IMG_FOR_TWITTER_INSTALL = "emoji_setting_img_for_twitter_install";
	public static final String CONFIG_KEY_EMOJI_SETTING_TEXT_FOR_EMOJI_DEX = "emoji_setting_text_for_emoji_dex";
	public static final String CONFIG_KEY_EMOJI_SETTING_IMG_FOR_EMOJI_DEX_INSTALL = "emoji_setting_img_for_emoji_dex_install";
	public static final String CONFIG_KEY_EMOJI_SETTING_TEXT_FOR_PUPPY = "emoji_setting_text_for_puppy";
	public static final String CONFIG_KEY_EMOJI_SETTING_IMG_FOR_PUPPY_INSTALL = "emoji_setting_img_for_puppy_install";
	public static final String CONFIG_KEY_EMOJI_SETTING_IMG_FOR_EMOJI_ONE_UNINSTALL = "emoji_setting_img_for_emoji_one_uninstall";
	public static final String CONFIG_KEY_EMOJI_SETTING_IMG_FOR_TWITTER_UNINSTALL = "emoji_setting_img_for_twitter_uninstall";
	public static final String CONFIG_KEY_EMOJI_SETTING_IMG_FOR_EMOJI_DEX_UNINSTALL = "emoji_setting_img_for_emoji_dex_uninstall";
	public static final String CONFIG_KEY_EMOJI_SETTING_IMG_FOR_PUPPY_UNINSTALL = "emoji_setting_img_for_puppy_uninstall";
	public static final String CONFIG_KEY_EMOJI_SETTING_TEXT_FOR_NATIVE = "emoji_setting_text_for_native";
	public static final String CONFIG_KEY_EMOJI_SETTING_TEXT_TITLE = "emoji_setting_text_title";
	public static final String CONFIG_KEY_EMOJI_SETTING_PLUGIN_SORT = "emoji_setting_plugin_sort";
	public static final String CONFIG_KEY_EMOJI_STYLE_POPUP_TEXT_FOR_EMOJI_ONE = "emoji_style_popup_text_for_emoji_one";
	public static final String CONFIG_KEY_EMOJI_STYLE_POPUP_IMG_FOR_EMOJI_ONE = "emoji_style_popup_img_for_emoji_one";
	public static final String CONFIG_KEY_EMOJI_STYLE_POPUP_TEXT_FOR_TWITTER = "emoji_style_popup_text_for_twitter";
	public static final String CONFIG_KEY_EMOJI_STYLE_POPUP_IMG_FOR_TWITTER = "emoji_style_popup_img_for_twitter";

	public static final String CONFIG_KEY_JSON_APP_VERSION_CODE_IN_STORE = "json_app_version_in_store";

	/**
	 * The Firebase remote config instance
	 */
	private FirebaseRemoteConfig mFirebaseRemoteConfig;

	/**
	 * Creates the instance on first call; that construction also starts the first network fetch,
	 * so the earliest call decides when remote values begin loading.
	 */
	public static MavlRemoteConfig getInstane() {
		if (null == sInstane) {
			sInstane = new MavlRemoteConfig();
		}
		return sInstane;
	}

	/**
	 * Private so that instances come only from getInstane.
	 */
	private MavlRemoteConfig() {
		// Developer mode disabled
		FirebaseRemoteConfigSettings.Builder settingsBuilder = new FirebaseRemoteConfigSettings.Builder();
		settingsBuilder.setDeveloperModeEnabled(false);
		FirebaseRemoteConfigSettings configSettings = settingsBuilder.build();
		// FirebaseRemoteConfig.getInstance returns the app-wide object, so these settings affect
		// every user of Remote Config in the process.
		mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

		// Apply the config settings
		mFirebaseRemoteConfig.setConfigSettings(configSettings);
		mFirebaseRemoteConfig.getInfo();

		// Fetching here means no separate fetchConfig call is needed after the first getInstane.
		fetchConfig();
	}

	/**
	 * Fetch config values and activate them when the fetch succeeds
	 */
	public void fetchConfig() {
		Log.d(TAG, "fetchConfig()");
		// CACHE_EXPIRATION is 60*60 = 3600 seconds: if the last fetch is younger than an hour, the
		// library answers from its cache instead of the server. The listener runs asynchronously,
		// so fetchConfig returns before any values arrive.
		mFirebaseRemoteConfig.fetch(CACHE_EXPIRATION).addOnCompleteListener(new OnCompleteListener<Void>() {
			@Override
			public void onComplete(Task<Void> task) {
				if (task.isSuccessful()) {
					Log.d(TAG, "Remote Config Fetch Succeeded");
					// After config data is successfully fetched, it must be
					// activated before newly fetched values are returned.
					mFirebaseRemoteConfig.activateFetched();
				} else {
					// On failure nothing is activated, so the previously active values or defaults
					// keep being returned; no retry is made here.
					Log.d(TAG, "Remote Config Fetch failed");
				}
			}
		});
	}

	/**
	 * For update config value
	 * 
	 * @return the Firebase remote config instance
	 */
	public FirebaseRemoteConfig getRemoteConfigRef() {
		// Values read here reflect only the last activated fetch; calling fetchConfig again is how
		// callers refresh them.
		return mFirebaseRemoteConfig;
	}
}
