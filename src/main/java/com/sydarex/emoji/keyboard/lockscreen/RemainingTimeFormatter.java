package com.sydarex.emoji.keyboard.lockscreen;

import android.content.Context;

import emoji.keyboard.emoticonkeyboard.cool.BatteryTextFormatter;

/**
 * Rough time estimates for the lock screen: the charging page's figures (BatteryTextFormatter)
 * for how long until the battery is full, and how long the charge left lasts for general use,
 * calls, Wi-Fi and mobile use.
 */
final class RemainingTimeFormatter {

	private RemainingTimeFormatter() {
	}

	static String formatChargingTime(Context context, int level, int plugged) {
		return BatteryTextFormatter.getChargeRemainTime(context, level, plugged);
	}

	static String formatAvailableTime(Context context, int level, int scale) {
		return BatteryTextFormatter.getAvailableTime(context, level, scale);
	}

	static String formatCallingTime(Context context, int level, int scale) {
		return BatteryTextFormatter.getCallingTime(context, level, scale);
	}

	static String formatWifiTime(Context context, int level, int scale) {
		return BatteryTextFormatter.getWifiTime(context, level, scale);
	}

	static String formatMoveTime(Context context, int level, int scale) {
		return BatteryTextFormatter.getMoveTime(context, level, scale);
	}
}
