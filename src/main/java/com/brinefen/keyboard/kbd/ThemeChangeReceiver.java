package com.brinefen.keyboard.kbd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A theme package was installed or removed: both lists are rebuilt and the stored theme is
 * selected again (restoreSelection rebuilds the list of XML-defined themes).
 */
class ThemeChangeReceiver extends BroadcastReceiver {
	final ThemeManager activity;

	ThemeChangeReceiver(ThemeManager activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.refreshThemes();
		activity.restoreSelection();
	}
}
