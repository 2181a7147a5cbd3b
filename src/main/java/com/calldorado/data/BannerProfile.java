/*
 * Holds one ad banner's settings. fromJson and toJson carry only name, sdk-provider and config.
 * applyConfig reads another profile's config string, a semicolon-separated list of key=value
 * pairs, and fills this object's parsed fields and its valid flag. It first checks that every
 * segment splits into an even number of '=' parts, then picks a parser by sdkProvider (compared
 * ignoring case): either an inline branch or one of the private parse methods, all of which write
 * into this instance. applyConfig resets valid, strict, adSize, adUnitId and applicationId before
 * parsing; extras and the four int fields keep whatever earlier calls left.
 */
package com.calldorado.data;

import common.IdValidator;
import common.LogUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerProfile implements Serializable {

	public String name;
	public String sdkProvider;
	public String applicationId;
	public String adUnitId;
	public String adSize;
	public boolean valid;
	String config;
	/**
	 * Set only by the first provider branch in applyConfig: true unless the config holds
	 * strict=false in any letter case; every other path resets it to false.
	 */
	Boolean strict;
	/**
	 * Filled only by parsePubnative with the pairs it does not recognise. A later pair with the
	 * same key replaces the earlier value.
	 */
	public Map<String, String> extras;
	/**
	 * siteId, pageId, formatId and height are written only by parseSmartAd and keep 0 when their
	 * key is absent.
	 */
	public int siteId;
	public int pageId;
	public int formatId;
	public int height;

	/**
	 * name, sdkProvider and config stay null until fromJson or a caller sets them, and applyConfig
	 * returns early while config or sdkProvider is null.
	 */
	public BannerProfile() {
		name = null;
		sdkProvider = null;
		config = null;
		applicationId = "";
		adUnitId = "";
		valid = false;
		adSize = "";
		strict = false;
		extras = new HashMap<>();
		siteId = 0;
		pageId = 0;
		formatId = 0;
		height = 0;
	}


	/**
	 * Each key is read in its own try, so a missing key leaves just that field null instead of
	 * abandoning the rest. The parsed fields are not touched here and valid stays false, so
	 * applyConfig has to run afterwards to fill them.
	 */
	public static BannerProfile fromJson(JSONObject json){
		BannerProfile bannerProfile = new BannerProfile();
		try {
			bannerProfile.name = json.getString("name");
		} catch (JSONException e) {

		}
		try {
			bannerProfile.sdkProvider = json.getString("sdk-provider");
		} catch (JSONException e) {

		}
		try {
			bannerProfile.config = json.getString("config");
		} catch (JSONException e) {

		}

		return bannerProfile;
	}

	/**
	 * Writes the same three keys fromJson reads and returns null for a null profile. Parsed fields
	 * such as adUnitId are not written, so after a round trip applyConfig must run again.
	 */
	public static JSONObject toJson(BannerProfile bannerProfile){
		if(bannerProfile == null){
			return null;
		}
		JSONObject json = new JSONObject();

		try {
			json.put("name", bannerProfile.name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			json.put("sdk-provider", bannerProfile.sdkProvider);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			json.put("config", bannerProfile.config);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}

  	/**
  	 * Example: config "adunitid=123;adsize=BANNER" has two segments that each split into 2 parts,
  	 * so the pre-check sets valid to true and the matching provider branch then decides the final
  	 * values. For duplicate keys in any branch, the last occurrence wins.
  	 */
  	public final void applyConfig(BannerProfile bannerProfile) {

		// Resetting first means an early return or a failed parse never keeps ids or a size from
		// an earlier call.
		valid = false;
		strict = false;
		adSize = "";
		adUnitId = "";
		applicationId = "";
		if (bannerProfile.config == null || bannerProfile.sdkProvider == null) {
			return;
		}
		// Each segment must split on '=' into an even count: "a=b" gives 2 and passes, while "a"
		// gives 1 and "a=b=c" gives 3, which both fail. String.split drops trailing empty parts,
		// so "a=" also gives 1. The loop stops at the first odd segment, so valid ends true only
		// when every segment passed.
		String[] configsStr = bannerProfile.config.split(";");
		for (String configString : configsStr) {
			String[] configKeyValues = configString.split("=");

			if (configKeyValues.length % 2 != 0) {
				valid = false;
				break;
			} else {
				valid = true;
			}
		}

		if (valid) {
			// Parse and verify the config values
			// The most nested format is key1=value1;key2=value2;key3=value3 etc...
			parse:
			{
				// The labeled block lets a segment without a value in an inline branch break out
				// of the whole dispatch with valid false, which also skips that branch's default
				// size. This first branch needs both an ad space id and an application id.
				if (bannerProfile.sdkProvider.equalsIgnoreCase("smaato")) {
					String configs[] = bannerProfile.config.split(";");
					String lstrict = null;
					for (String config : configs) {
						String[] configKeyValue = config.split("=");
						if (configKeyValue.length > 1) {
							String key = configKeyValue[0];
							String value = configKeyValue[1];

							if (key.equalsIgnoreCase("adspaceid")) { // key should be adspaceid
								adUnitId = value;
							} else if (key.equalsIgnoreCase("applicationid")) { // key should be applicationid
								applicationId = value;
							} else if (key.equalsIgnoreCase("strict")) { // key can be strict
								lstrict = value;
							} else if (key.equalsIgnoreCase("adsize")) { // key can be adsize
								adSize = value;
							}
						} else {
							// Invalid configuration. Scrap this
							valid = false;
							break parse;
						}
					}
					// valid is recomputed here and replaces the pre-check result:
					// "adspaceid=5;applicationid=7" is valid only if IdValidator accepts both "5"
					// and "7".
					valid = !adUnitId.isEmpty() && !applicationId.isEmpty() && IdValidator.isValid(applicationId) && IdValidator.isValid(adUnitId);
					// strict becomes true when the key is absent or holds anything other than
					// "false", so "strict=no" still yields true.
					if (lstrict == null || !lstrict.equalsIgnoreCase("false")) {
						strict = true;
					}
					if (adSize.isEmpty()) {
						adSize = "BANNER";
					}
				} else if (bannerProfile.sdkProvider.equalsIgnoreCase("dfp")) {
					String configs[] = bannerProfile.config.split(";");
					for (String config : configs) {
						String[] configKeyValue = config.split("=");
						if (configKeyValue.length > 1) {
							String key = configKeyValue[0];
							String value = configKeyValue[1];

							if (key.equalsIgnoreCase("adunitid")) { // key should be adunitid
								adUnitId = value;
							} else if (key.equalsIgnoreCase("adsize")) { // key can be adsize
								adSize = value;
							}
						} else {
							// Invalid configuration. Scrap this
							valid = false;
							break parse;
						}
					}
					valid = !adUnitId.isEmpty();
					if (adSize.isEmpty()) {
						adSize = "VIDEO";
					}
				} else if (bannerProfile.sdkProvider.equalsIgnoreCase("mopub")) {

					String configString = bannerProfile.config;
					LogUtil.log("Config Mopub", "Config: " + configString);

					// Only the first ";" segment is split on "=", so only one key=value pair is
					// read here.
					String config[] = configString.split(";")[0].split("=");
					LogUtil.log("Config info Mopub", "info: " + config.toString());


					// The even-count pre-check has already passed, so this first segment normally
					// has at least two parts and config[1] can be read. Any segments after the
					// first are ignored.
					String key = config[0];
					String value = config[1];
					LogUtil.log("Mopub", "Key and value = " + key + ", " + value);

					if (key.equalsIgnoreCase("adunitid")) { // key can be adunitid
						adUnitId = value;
					} else if (key.equalsIgnoreCase("adsize")) { // key can be adsize
						adSize = value;
					}


					valid = !adUnitId.isEmpty();
					if (adSize.isEmpty()) {
						adSize = "BANNER";
					}
				} else if (bannerProfile.sdkProvider.equalsIgnoreCase("flurry")) {

					// The delegated parsers below run with valid already true from the pre-check,
					// and each decides whether to keep or change it.
					parseFlurry(bannerProfile);

				} else if (bannerProfile.sdkProvider.equalsIgnoreCase("facebook")) {

					parseFacebook(bannerProfile);

				} else if (bannerProfile.sdkProvider.equalsIgnoreCase("pubnative")) {

					parsePubnative(bannerProfile);

				} else if (bannerProfile.sdkProvider.equalsIgnoreCase("smartad")) {
					parseSmartAd(bannerProfile);
				} else if (bannerProfile.sdkProvider.equalsIgnoreCase("inmobinative")) {
					parseInmobiNative(bannerProfile);
				}
			}
			LogUtil.log("BANNERZONE", "NAME = " + name + " : PROVIDER = " + sdkProvider + " : ID = " + adUnitId + " : Size = " + adSize);
		}
	}

	/**
	 * adsize sets the size, app_token sets adUnitId, and every other pair goes into extras.
	 * Example: "app_token=abc;zone=2" gives adUnitId "abc" and extras {zone=2}. valid keeps the
	 * pre-check's true unless a segment has fewer than two parts; that stops the loop, but pairs
	 * read before it stay.
	 */
	private void parsePubnative(BannerProfile bannerProfile) {
		String configStr = bannerProfile.config;
		String configs[] = configStr.split(";");
		for (String config : configs) {
			String[] configKeyValue = config.split("=");
			if (configKeyValue.length <= 1) {
				valid = false;
				break;
			}

			String key = configKeyValue[0];
			String value = configKeyValue[1];

			LogUtil.log("Pubnative", "Key and value = " + key + ", " + value);

			if (key.equalsIgnoreCase("adsize")) { // key can be adsize
				adSize = value;
			} else if (key.equalsIgnoreCase("app_token") && !value.isEmpty()) {
				adUnitId = value;
				valid = true;
			} else {
				extras.put(key, value);
			}
		}
	}

	/**
	 * Reads placementid into adUnitId and propertyid into applicationId, then recomputes valid so
	 * it is true only when both are non-empty.
	 */
	private void parseInmobiNative(BannerProfile bannerProfile) {
		String configStr = bannerProfile.config;
		System.out.println("BannerProfile config: " + configStr);
		String configs[] = configStr.split(";");
		for (String config : configs) {
			String[] configKeyValue = config.split("=");
			String key = configKeyValue[0];
			String value = configKeyValue[1];
			if (key.equalsIgnoreCase("placementid")) {
				adUnitId = value;
			} else if (key.equalsIgnoreCase("propertyid")) {
				applicationId = value;
			}
		}
		valid = !adUnitId.isEmpty() && !applicationId.isEmpty();
	}

	/**
	 * valid ends true only with a non-empty adunitid, and the size defaults to BANNER. A segment
	 * without a value returns at once with valid false and skips that default.
	 */
	private void parseFacebook(BannerProfile bannerProfile) {
		String configString = bannerProfile.config;
		LogUtil.log("Config Facebook", "Config: " + configString);

		String config[] = configString.split(";");
		LogUtil.log("Config info Facebook", "info: " + config.toString());


		for (String aConfig : config) {
			String[] configKeyValue = aConfig.split("=");

			if (configKeyValue.length > 1) {
				String key = configKeyValue[0];
				String value = configKeyValue[1];

				if (key.equalsIgnoreCase("adunitid")) { // key can be adunitid
					adUnitId = value;
				} else if (key.equalsIgnoreCase("adsize")) { // key can be adsize
					adSize = value;
				}
			} else {
				// Invalid configuration. Scrap this
				valid = false;
				return;
			}
		}
		valid = !adUnitId.isEmpty();
		if (adSize == null || adSize.isEmpty()) {
			adSize = "BANNER";
		}
	}


	/**
	 * Copies the ad unit id and size but never sets valid itself, so the pre-check's true stays
	 * even when no adunitid key is present. No default size is applied.
	 */
	private void parseFlurry(BannerProfile bannerProfile) {
		String configStr = bannerProfile.config;
		String configs[] = configStr.split(";");
		for (String config : configs) {
			String[] configKeyValue = config.split("=");
			if (configKeyValue.length > 1) {
				String key = configKeyValue[0];
				String value = configKeyValue[1];

				if (key.equalsIgnoreCase("adunitid")) { // key can be adunitid
					adUnitId = value;
				} else if (key.equalsIgnoreCase("adsize")) { // key can be adsize
					adSize = value;
				}
			} else {
				// Invalid configuration. Scrap this
				valid = false;
				break;
			}
		}
	}

	/**
	 * Values are parsed with Integer.parseInt, so a non-numeric value such as "siteid=abc" throws
	 * NumberFormatException out of applyConfig. A segment without a value stops the loop with
	 * valid false.
	 */
	private void parseSmartAd(BannerProfile bannerProfile) {
		String configStr = bannerProfile.config;
		String configs[] = configStr.split(";");
		for (String config : configs) {
			String[] configKeyValue = config.split("=");
			if (configKeyValue.length > 1) {
				String key = configKeyValue[0];
				String value = configKeyValue[1];

				if (key.equalsIgnoreCase("siteid")) {
					siteId = Integer.parseInt(value);
				} else if (key.equalsIgnoreCase("pageid")) {
					pageId = Integer.parseInt(value);
				} else if (key.equalsIgnoreCase("formatid")) {
					formatId = Integer.parseInt(value);
				} else if (key.equalsIgnoreCase("height")) {
					height = Integer.parseInt(value);
				}

			} else {
				// Invalid configuration. Scrap this
				valid = false;
				break;
			}
		}
	}
}
