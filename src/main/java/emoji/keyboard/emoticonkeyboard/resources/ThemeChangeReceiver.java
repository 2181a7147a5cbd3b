/*
 * Keeps theme preferences in step with package install, removal and replacement broadcasts. When
 * the active theme package is removed, other than as part of an update, the theme id resets to "0"
 * and the chosen package is cleared. For packages matching a theme prefix, a comma-separated
 * installed list is updated and a theme-changed intent is broadcast. On replacement, the emoji
 * style preference may be reset, and CoolService is asked to start when the replaced package is
 * this app.
 */
package emoji.keyboard.emoticonkeyboard.resources;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import emoji.keyboard.emoticonkeyboard.cool.CoolService;
import emoji.keyboard.emoticonkeyboard.extras.EventTracker;

public final class ThemeChangeReceiver extends BroadcastReceiver {

  @Override
  public final void onReceive(final Context context, final Intent intent) {
	final String action = intent.getAction();
	if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
		// EXTRA_REPLACING is true when the removal is part of an update, in which case the theme
		// stays selected.
		final boolean extraReplace = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
		if (!extraReplace) {
			// The data string has the form "package:<name>", so index 1 after splitting on ':' is
			// the package name.
			String packageName = intent.getDataString().split(":")[1];
			if (ThemeResources.getThemePackage(context).equals(packageName)) {
	            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("keyboard_theme_id", "0").commit();
	            PreferenceManager.getDefaultSharedPreferences(context).edit().remove("keyboard_theme_pkg").apply();
	        }
		}
	}

	if(action.equals(Intent.ACTION_PACKAGE_REMOVED) || Intent.ACTION_PACKAGE_ADDED.equals(action)) {
		String packageName = intent.getDataString().split(":")[1];
		if(ThemeResources.isThemePackage(packageName)) {
			// The installed list holds names that each end with a comma, for example
			// "x.theme.a,x.theme.b,".
			String installed = PreferenceManager.getDefaultSharedPreferences(context).getString("keyboard_theme_pkgs_installed", "");
			if(action.equals(Intent.ACTION_PACKAGE_ADDED)) {
                final String previewImgName = "preview_img";
                // A package counts as installed only if it exposes a preview_img drawable.
                if(ThemeResources.loadDrawable(context, packageName, previewImgName) != null){
                    installed += packageName + ",";
                    EventTracker.logEvent(context, "THEME_DOWNLOADED");
                }
			} else if(action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
				if(installed.contains(packageName)) {
					// Removing "name," together keeps the trailing-comma format intact.
					installed = installed.replace(packageName+",", "");
				}
			}
			PreferenceManager.getDefaultSharedPreferences(context).edit().putString("keyboard_theme_pkgs_installed", installed).apply();

            // send change theme message
			Intent ime = new Intent("emoji.keyboard.emoticonkeyboard.KAKA_THEME_CHANGED");
            ime.putExtra("theme_pkg", packageName);
            context.sendBroadcast(ime);

		} else if(packageName.contains("com.jb.gokeyboard.theme.")) {
            Intent ime = new Intent("emoji.keyboard.emoticonkeyboard.GO_THEME_CHANGED");
            ime.putExtra("theme_pkg", packageName);
            context.sendBroadcast(ime);
		}

	}

	if (action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		String emojiStyle = sharedPreferences.getString("kbd_emoji_style", "2");
		String styleBeforeReset = sharedPreferences.getString("kbd_emoji_style_before_reset_to_native", "");
		// If the style is "1", or "0" while that style package is absent, and no earlier value is
		// saved, the current value is stored and the style is set to "2". Because a saved value
		// blocks the reset, it happens only while that key is empty.
		if (("1".equals(emojiStyle) ||
				("0".equals(emojiStyle)
				 && !com.miriria.promotion.util.PromotionUtils.isAppInstalled(context, "com.emojifamily.emoji.keyboard.style.android7emoji")))
				&& TextUtils.isEmpty(styleBeforeReset)) {
			sharedPreferences.edit().putString("kbd_emoji_style_before_reset_to_native", emojiStyle).apply();
			sharedPreferences.edit().putString("kbd_emoji_style", "2").apply();
		}
		String packageName = intent.getDataString().split(":")[1];
		if (context.getPackageName().equals(packageName)) {
			CoolService.startUnlessPurchased(context);
		}

	}
  }

}
