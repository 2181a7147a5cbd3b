/*
 * Mutable record of a subtype's id, mode, name, locale and extra info, plus a level that update
 * derives through LocaleLevelUtils. update also copies id and name into savedId and savedName, and
 * matches compares against savedId and mode.
 */
package com.android.inputmethod.latin.utils;

import java.util.Locale;

public final class SubtypeLocaleInfo {
	public int id;
	public String name;
	public int mode;
	public Locale locale;
	public String extraInfo;
	public int level;
	public boolean hasLevel;
	public boolean initialized;
	public int savedId;
	public String savedName;

	public static final int[] LEVELS = { 0, 1, 2, 3 };

	// Maps the locale string to one of the LEVELS values.
	private static final int classifyLocale(final String localeStr,
			final String extraValue) {
		if (LocaleLevelUtils.isPhoneLevel(localeStr)) {
			return 3;
		} else if (LocaleLevelUtils.isBasicLevel(localeStr)) {
			return 1;
		} else if (LocaleLevelUtils.isAdvancedLevel(localeStr, extraValue)) {
			return 2;
		} else {
			return 0;
		}
	}

	public SubtypeLocaleInfo() {
		// Fills every field through update, then clears initialized, which update always sets, so
		// a fresh object reads as not yet set up.
		update(-1, -1, "", Locale.getDefault(), "");
		initialized = false;
	}

	public void update(int id, int mode, String name, Locale locale,
			String extraInfo) {
		this.id = id;
		this.name = name;
		this.savedId = id;
		this.mode = mode;
		this.savedName = name;

		final int level = classifyLocale(this.name, extraInfo);
		this.locale = locale;
		this.extraInfo = extraInfo;
		if (level == 0) {
			this.level = 0;
			this.hasLevel = false;
		} else {
			// Searches LEVELS from the top for the classified value and stores its index; since
			// LEVELS[i] equals i, level 2 stops at i = 2 after one step down from 3.
			int i = LEVELS.length - 1;
			while (i > 0 && SubtypeLocaleInfo.LEVELS[i] != level) {
				--i;
			}
			this.level = i;
			this.hasLevel = true;
		}
		this.initialized = true;
	}
	
	/**
	 * Uses savedId rather than id, so a later direct write to the public id field does not change
	 * the result.
	 */
	public boolean matches(int otherId, int otherMode) {
		return otherId == savedId && otherMode == mode;
	}

}
