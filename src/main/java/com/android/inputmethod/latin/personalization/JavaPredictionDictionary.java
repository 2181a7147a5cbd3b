/*
 * Per-locale prediction dictionary that only configures its base class. It passes the name
 * "personalization_prediction_in_java" and a file name built from logTag, the locale and ".mp3",
 * so locale "en_US" gives "e.en_US.mp3".
 */
package com.android.inputmethod.latin.personalization;

import android.content.Context;
import android.content.SharedPreferences;

public class JavaPredictionDictionary
		extends PredictionDictionaryBase {

	private static final String logTag = "e";

	JavaPredictionDictionary(Context context, String localeStr,
			SharedPreferences prefs) {
		super(context, localeStr, prefs, "personalization_prediction_in_java", logTag + "." + localeStr + ".mp3");
	}
}
