/*
 * Keeps the keyboard's theme preferences in step with package installs and removals. When the
 * package of the selected theme is fully uninstalled, the selection falls back to theme id "0".
 * For any recognized theme package, a comma-separated list of installed theme packages is updated
 * and a theme-changed broadcast carries the package name. Packages matching a second name prefix
 * only trigger a separate broadcast.
 */
package com.brinefen.keyboard.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.facebook.appevents.AppEventsLogger;

import emoji.keyboard.emoticonkeyboard.resources.ThemeResources;

public class ThemeReceiver extends BroadcastReceiver {
    /**
     * Created lazily on the first broadcast this receiver instance handles, from that broadcast's
     * context.
     */
    private AppEventsLogger appEventsLogger;
    @Override
    public void onReceive(Context context, Intent intent) {
        if (appEventsLogger == null){
            appEventsLogger = AppEventsLogger.newLogger(context);
        }
        String action = intent.getAction();

        if (action.equals(Intent.ACTION_PACKAGE_REMOVED)
                && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            // The data string of a package broadcast has the form "package:<name>", so
            // "package:com.example.theme" yields "com.example.theme".
            String pkg = intent.getDataString().split(":")[1];
            if (ThemeResources.getThemePackage(context).equals(pkg)) {
                PreferenceManager.getDefaultSharedPreferences(context).edit()
                        .putString("keyboard_theme_id", "0").commit();
                PreferenceManager.getDefaultSharedPreferences(context).edit()
                        .remove("keyboard_theme_pkg").commit();
            }
        }

        if (action.equals(Intent.ACTION_PACKAGE_REMOVED)
                || Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            String pkg = intent.getDataString().split(":")[1];
            if (ThemeResources.isThemePackage(pkg)) {
                String pkgs = PreferenceManager.getDefaultSharedPreferences(context).getString(
                        "keyboard_theme_pkgs_installed", "");
                if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
                    // A newly installed theme package is listed only if it ships a "preview_img"
                    // drawable, so packages without a preview never enter the list.
                    if (ThemeResources.loadDrawable(context, pkg, "preview_img") != null) {
                        pkgs += pkg + ",";
                        appEventsLogger.logEvent("THEME_DOWNLOADED");
                    }
                } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                    if (pkgs != null && pkgs.contains(pkg)) {
                        // Entries end with a comma, so removing "a.b" from "a.b,a.bc," replaces
                        // "a.b," and leaves "a.bc,".
                        pkgs = pkgs.replace(pkg + ",", "");
                    }
                }
                PreferenceManager.getDefaultSharedPreferences(context).edit()
                        .putString("keyboard_theme_pkgs_installed", pkgs).commit();

                Intent packUpdated = new Intent("com.brinefen.keyboard.KAKA_THEME_CHANGED");
                packUpdated.putExtra("theme_pkg", pkg);
                context.sendBroadcast(packUpdated);
            } else if (pkg.contains("com.jb.gokeyboard.theme.")) {
                Intent packUpdated = new Intent("com.brinefen.keyboard.GO_THEME_CHANGED");
                packUpdated.putExtra("theme_pkg", pkg);
                context.sendBroadcast(packUpdated);
            }
        }
    }
}
