/*
 * Keeps preference records in step with package install, removal and update broadcasts for add-on
 * packages. The add-on type is picked by substrings of the package name, and each type is checked
 * on its own. Art packages go into a JSON map, sticker and message packages into JSON lists. For
 * each emoji-style package, its installed version code is stored, and the selected style falls
 * back to the default when that package is uninstalled. Art, sticker and message changes end with
 * an app broadcast so that listeners can reload.
 */
package com.android.inputmethod.latin.kkuirearch.extras;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.android.inputmethod.latin.kkuirearch.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brinefen.keyboard.R;
import com.miriria.promotion.entity.StickerInfo;

import emoji.keyboard.emoticonkeyboard.extras.EventLogger;
import emoji.keyboard.emoticonkeyboard.sticker.StickerPackageChecker;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class ArtReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action is compared below only with PACKAGE_ADDED, PACKAGE_REMOVED and
        // PACKAGE_REPLACED; any other action changes nothing in the collections.
        String action = intent.getAction();
        // A removal that is part of an update is followed by the package's return, so it keeps
        // the selected emoji style.
        boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        // Package broadcasts carry data of the form "package:<name>", so index 1 after splitting
        // on ':' is the name; for example, "package:com.a.b" gives "com.a.b".
        String[] strs = intent.getDataString().split(":");
        String pkgName = strs[1];

        //ART
        if (pkgName.contains("com.emojifamily.emoji.keyboard.art.")) {
            String pkgCollection = PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("pref_art_pacakge_collection", "");
            LinkedHashMap<String, ExtraInfo> pkgCollections;
            if (pkgCollection.isEmpty()) {
                pkgCollections = new LinkedHashMap<>();
            } else {
                // A LinkedHashMap keeps the stored packages in insertion order each time they are
                // saved and loaded.
                pkgCollections = new Gson().fromJson(pkgCollection, new TypeToken<LinkedHashMap<String, ExtraInfo>>() {
                }.getType());
            }

            // During an update Android sends REMOVED and then ADDED, so the entry is dropped and
            // put back at the end of the map, and ART_DOWNLOADED is logged again.
            if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                pkgCollections.remove(pkgName);
            } else if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
                ExtraInfo artPackage = new ExtraInfo();
                artPackage.packageName = pkgName;
                try {
                    ApplicationInfo applicationInfo =
                            context.getPackageManager().getApplicationInfo(pkgName, 0);

                    if (applicationInfo != null) {
                        artPackage.title = context.getPackageManager().getApplicationLabel(applicationInfo).toString();
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                // The fallback strips the prefix; for example,
                // com.emojifamily.emoji.keyboard.art.cats gets the title "cats".
                if (artPackage.title.isEmpty()) {
                    artPackage.title = pkgName.replace("com.emojifamily.emoji.keyboard.art.", "");
                }
                pkgCollections.put(pkgName, artPackage);
                EventLogger.logEvent(context, "ART_DOWNLOADED");
            } else if (action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
                // REPLACED only refreshes an entry that already exists; a package not in the map
                // is not added here.
                ExtraInfo artPackage = pkgCollections.get(pkgName);
                if (artPackage != null) {
                    artPackage.packageName = pkgName;
                    try {
                        ApplicationInfo applicationInfo =
                                context.getPackageManager().getApplicationInfo(pkgName, 0);
                        if (applicationInfo != null) {
                            artPackage.title = context.getPackageManager().getApplicationLabel(applicationInfo).toString();
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    if (artPackage.title.isEmpty()) {
                        artPackage.title = pkgName.replace("com.emojifamily.emoji.keyboard.art.", "");
                    }
                }
            }

            // An empty map is stored as an empty string, which matches the isEmpty check on the
            // read side.
            String value = pkgCollections.isEmpty() ? "" : new Gson().toJson(pkgCollections);
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString("pref_art_pacakge_collection", value).apply();
            context.sendBroadcast(new Intent("emoji.keyboard.emoticonkeyboard.KAKA_ART_PACKAGE_CHANGED_INTENT"));
        }
        //color emoji style
        if (pkgName.contains("com.emojifamily.emoji.keyboard.style.coloremoji")) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // The default style is "2" on API 19 or later and "0" below that; it is both the read
            // default and the reset value.
            String defaultValue = Build.VERSION.SDK_INT >= 19 ? "2" : "0";
            // The stored style must be an integer string, or parseInt throws and the rest of
            // onReceive does not run.
            int currentStyle = Integer.parseInt(prefs.getString("kbd_emoji_style", defaultValue));
            if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {

                // The selection resets only when style 5, the value this block ties to this
                // package, is active and the removal is not part of an update. For example, with
                // style "5" on API 21, an uninstall stores "2".
                if (currentStyle == 5 && !replacing) {
                    prefs.edit().putString("kbd_emoji_style", defaultValue
                    ).apply();
                }
                // The version key is removed on every removal, including during updates, and is
                // written again when ADDED or REPLACED arrives.
                prefs.edit().remove("kbd_emoji_one_style_version").apply();
            }
            if (action.equals(Intent.ACTION_PACKAGE_REPLACED) || action.equals(Intent.ACTION_PACKAGE_ADDED)) {
                int one_style_version = EventLogger.getVersionCode(context, "com.emojifamily.emoji.keyboard.style.coloremoji");
                prefs.edit().putInt("kbd_emoji_one_style_version", one_style_version).apply();
            }
        }
        //twitter style
        if (pkgName.contains("com.emojifamily.emoji.keyboard.font.twitteremoji")) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String defaultValue = Build.VERSION.SDK_INT >= 19 ? "2" : "0";
            int currentStyle = Integer.parseInt(prefs.getString("kbd_emoji_style", defaultValue));

            if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                // The same rule as the color-emoji block, here for style 3 and the twitteremoji
                // package.
                if (currentStyle == 3 && !replacing) {
                    prefs.edit().putString("kbd_emoji_style", defaultValue
                    ).apply();
                }
                prefs.edit().remove("kbd_emoji_twitter_style_version").apply();
            }

            if (action.equals(Intent.ACTION_PACKAGE_REPLACED) || action.equals(Intent.ACTION_PACKAGE_ADDED)) {
                int twitterStyleVersion = EventLogger.getVersionCode(context, "com.emojifamily.emoji.keyboard.font.twitteremoji");
                prefs.edit().putInt("kbd_emoji_twitter_style_version", twitterStyleVersion).apply();
            }
        }
        //puppy style
        if (pkgName.contains("com.emojifamily.emoji.keyboard.font.puppyemoji")) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String defaultValue = Build.VERSION.SDK_INT >= 19 ? "2" : "0";
            int currentStyle = Integer.parseInt(prefs.getString("kbd_emoji_style", defaultValue));
            if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                // The same rule for style 6 and the puppyemoji package.
                if (currentStyle == 6 && !replacing) {
                    prefs.edit().putString("kbd_emoji_style", defaultValue
                    ).apply();
                }
                prefs.edit().remove("kbd_emoji_puppy_style_version").apply();
            }

            if (action.equals(Intent.ACTION_PACKAGE_REPLACED) || action.equals(Intent.ACTION_PACKAGE_ADDED)) {
                int puppyStyleVersion = EventLogger.getVersionCode(context, "com.emojifamily.emoji.keyboard.font.puppyemoji");
                prefs.edit().putInt("kbd_emoji_puppy_style_version", puppyStyleVersion).apply();
            }
        }
        //emojidex style
        if (pkgName.contains("com.emojifamily.emoji.keyboard.style.emojidex")) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String defaultValue = Build.VERSION.SDK_INT >= 19 ? "2" : "0";
            int currentStyle = Integer.parseInt(prefs.getString("kbd_emoji_style", defaultValue));
            if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                // The same rule for style 7 and the emojidex package.
                if (currentStyle == 7 && !replacing) {
                    prefs.edit().putString("kbd_emoji_style", defaultValue
                    ).apply();
                }
                prefs.edit().remove("kbd_emoji_emojidex_style_version").apply();
            }
            if (action.equals(Intent.ACTION_PACKAGE_REPLACED) || action.equals(Intent.ACTION_PACKAGE_ADDED)) {
                int emojidexStyleVersion = EventLogger.getVersionCode(context, "com.emojifamily.emoji.keyboard.style.emojidex");
                prefs.edit().putInt("kbd_emoji_emojidex_style_version", emojidexStyleVersion).apply();
            }
        }
        if(StickerPackageChecker.isStickerPackage(pkgName)) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String  stickerPkgCollection = prefs.getString("pref_sticker_installed_list", "");
            List<StickerInfo> infos;
            // TextUtils.isEmpty also treats a null string as no stored list.
            if (TextUtils.isEmpty(stickerPkgCollection)) {
                infos = new ArrayList<>();
            } else {
                infos = new Gson().fromJson(stickerPkgCollection, new TypeToken<List<StickerInfo>>() {
                }.getType());
            }
            if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
                StickerInfo stickerInfo = new StickerInfo();
                stickerInfo.setTitle(Utils.getAppLabel(context, pkgName));
                stickerInfo.setPackage_name(pkgName);
                stickerInfo.isInstalled = true;
                // The duplicate check depends on StickerInfo's equals, so a second ADDED for the
                // same package adds nothing only if equals matches on the package.
                if(!infos.contains(stickerInfo)) {
                    infos.add(stickerInfo);
                }
                EventLogger.logEvent(context,"STICKER_DOWNLOADED");
            }else if(action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                // Going through the iterator removes every entry with this package name without a
                // ConcurrentModificationException. During an update, ADDED follows, which puts the
                // entry back.
                Iterator<StickerInfo> iterator = infos.iterator();
                while (iterator.hasNext()) {
                    StickerInfo sticker = iterator.next();
                    String installed_pkg = sticker.getPackage_name();
                    if(pkgName.equals(installed_pkg)){
                        iterator.remove();
                    }
                }
            }

            String sticker_packages_installed =infos.isEmpty() ? "" : new Gson().toJson(infos);
            prefs.edit().putString("pref_sticker_installed_list", sticker_packages_installed).apply();

            Intent sticker_changed = new Intent("action_sticker_changed");
            // The extra's key is read from a string resource, so receivers must use the same
            // resource to read the package name.
            sticker_changed.putExtra(context.getString(R.string.sticker_pkg), pkgName);
            context.sendBroadcast(sticker_changed);
        }
        //message packages
        if (pkgName.contains("love.messages.sms.")) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String pkgCollection = prefs.getString("pref_qr_package_collection", "");
            List<String> pkgCollections;
            if (pkgCollection.isEmpty()) {
                pkgCollections = new ArrayList<>();
            } else {
                pkgCollections = new Gson().fromJson(pkgCollection, new TypeToken<ArrayList<String>>() {}.getType());
            }

            if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                // List.remove(Object) drops only the first match. Because ADDED appends without a
                // duplicate check, an update (REMOVED then ADDED) keeps a single entry.
                pkgCollections.remove(pkgName);
            } else if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
                pkgCollections.add(pkgName);
            }

            String qrCollection =pkgCollections.isEmpty() ? "" : new Gson().toJson(pkgCollections);
            prefs.edit().putString("pref_qr_package_collection", qrCollection).apply();
            // This broadcast is sent for every action that reaches this block, including REPLACED,
            // which leaves the list unchanged.
            Intent qrPkgChanged = new Intent("com.link.messages.KK_QR_PACKAGE_CHANGED_INTENT");

            context.sendBroadcast(qrPkgChanged);
        }
    }
}
