/*
 * Reacts to package install, removal and replacement broadcasts by keeping several package records
 * in the default SharedPreferences in step with the device. The package name is tested against
 * four independent checks: art packages, emoji style packages, sticker packages and packages whose
 * names contain a fixed messages prefix. A package matching more than one check is handled by each
 * matching block in turn. Each block reads its stored JSON or value, changes it for the action and
 * writes it back with apply. Every block except the style block then sends its own broadcast so
 * other components can reload.
 */
package com.android.inputmethod.latin.kkuirearch.extras;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.android.inputmethod.latin.kkuirearch.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brinefen.keyboard.R;
import com.miriria.promotion.entity.StickerInfo;
import emoji.keyboard.emoticonkeyboard.extras.EventTracker;
import emoji.keyboard.emoticonkeyboard.resources.ThemeResources;
import emoji.keyboard.emoticonkeyboard.sticker.StickerPackageChecker;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public final class PackageChangeReceiver extends BroadcastReceiver {

    /**
     * In the art, sticker and messages blocks, an action other than the three package actions
     * changes nothing but still rewrites the stored data and resends the block's broadcast. The
     * style block writes nothing for such actions.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The data string has the form "package:<name>"
        String packageName = intent.getDataString().split(":")[1];
        // Art packages are stored as a JSON map from package name to ExtraInfo. The LinkedHashMap
        // keeps entries in the order they were added when the map is serialized again.
        if (packageName.contains("com.emojifamily.emoji.keyboard.art.")) {
            LinkedHashMap linkedHashMap;
            ExtraInfo extraInfo;
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            String string = defaultSharedPreferences.getString("pref_art_pacakge_collection", "");
            // An empty preference means no art package is recorded yet. The empty string is also
            // what gets written whenever the map becomes empty, so parsing is skipped in both
            // cases.
            if (string.isEmpty()) {
                linkedHashMap = new LinkedHashMap();
            } else {
                linkedHashMap = new Gson().fromJson(string, new TypeToken<LinkedHashMap<String, ExtraInfo>>() {
                }.getType());
            }
            if (action.equals("android.intent.action.PACKAGE_REMOVED")) {
                linkedHashMap.remove(packageName);
            } else if (action.equals("android.intent.action.PACKAGE_ADDED")) {
                // On install a new entry is built and titled with the app label. If the package
                // manager cannot find the package, the exception is only logged and the label
                // lookup is skipped.
                extraInfo = new ExtraInfo();
                extraInfo.packageName = packageName;
                try {
                    ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
                    if (applicationInfo != null) {
                        extraInfo.title = context.getPackageManager().getApplicationLabel(applicationInfo).toString();
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // When no label was set, the title falls back to the package name with the art
                // prefix removed, so a package named with that prefix plus "hearts" gets the title
                // "hearts".
                if (extraInfo.title.isEmpty()) {
                    extraInfo.title = packageName.replace("com.emojifamily.emoji.keyboard.art.", "");
                }
                // put replaces any earlier entry for the same name, so repeated install broadcasts
                // still leave one entry per package.
                linkedHashMap.put(packageName, extraInfo);
                EventTracker.trackEvent(context, "ART_DOWNLOADED");
            } else if (action.equals("android.intent.action.PACKAGE_REPLACED")) {
                // A replaced package is refreshed only if it is already recorded; an unrecorded
                // one is not added. The entry is changed in place, so the map saved below carries
                // the new title.
                extraInfo = (ExtraInfo) linkedHashMap.get(packageName);
                if (extraInfo != null) {
                    extraInfo.packageName = packageName;
                    try {
                        ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
                        if (applicationInfo != null) {
                            extraInfo.title = context.getPackageManager().getApplicationLabel(applicationInfo).toString();
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    if (extraInfo.title.isEmpty()) {
                        extraInfo.title = packageName.replace("com.emojifamily.emoji.keyboard.art.", "");
                    }
                }
            }
            // An empty map is saved as the empty string rather than "{}", which matches the empty
            // check on the next read.
            String artPackages = linkedHashMap.isEmpty() ? "" : new Gson().toJson(linkedHashMap);
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_art_pacakge_collection", artPackages).apply();
            // apply updates the in-memory preferences at once, so listeners that read the
            // preference after this broadcast see the new map.
            context.sendBroadcast(new Intent("emoji.keyboard.emoticonkeyboard.KAKA_ART_PACKAGE_CHANGED_INTENT"));
        }
        if (ThemeResources.isStylePackage(packageName)) {
            int addedStyle;
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            // The selected emoji style is kept as a string preference, defaulting to "2".
            String string = defaultSharedPreferences.getString("kbd_emoji_style", "2");
            int removedStyle = -1;
            // A removal that is part of an update carries EXTRA_REPLACING set to true, so only a
            // real uninstall resets the selected style to "2" and clears a stored version.
            if (action.equals("android.intent.action.PACKAGE_REMOVED") && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                defaultSharedPreferences.edit().putString("kbd_emoji_style", "2").apply();
                // This is a string switch written out by hash: a one-character string hashes to
                // its character code, so 48 is "0" and 51 to 57 are "3" to "9". The equals checks
                // reject other strings that share a hash.
                switch (string.hashCode()) {
                    case 48:
                        if (string.equals("0")) {
                            removedStyle = 5;
                            break;
                        }
                        break;
                    case 51:
                        if (string.equals("3")) {
                            removedStyle = 1;
                            break;
                        }
                        break;
                    case 53:
                        if (string.equals("5")) {
                            removedStyle = 0;
                            break;
                        }
                        break;
                    case 54:
                        if (string.equals("6")) {
                            removedStyle = 2;
                            break;
                        }
                        break;
                    case 55:
                        if (string.equals("7")) {
                            removedStyle = 3;
                            break;
                        }
                        break;
                    case 56:
                        if (string.equals("8")) {
                            removedStyle = 4;
                            break;
                        }
                        break;
                    case 57:
                        if (string.equals("9")) {
                            removedStyle = 6;
                            break;
                        }
                        break;
                }
                // The index chooses which version key to delete, and it follows the style that was
                // selected before the reset, not which package was removed. For example, a stored
                // "3" gives index 1 and removes the key in case 1. A stored "1", "2", "4" or any
                // other value leaves removedStyle at -1 and removes nothing.
                switch (removedStyle) {
                    case 0:
                        defaultSharedPreferences.edit().remove("kbd_emoji_one_style_version").apply();
                        break;
                    case 1:
                        defaultSharedPreferences.edit().remove("kbd_emoji_twitter_style_version").apply();
                        break;
                    case 2:
                        defaultSharedPreferences.edit().remove("kbd_emoji_puppy_style_version").apply();
                        break;
                    case 3:
                        defaultSharedPreferences.edit().remove("kbd_emoji_emojidex_style_version").apply();
                        break;
                    case 4:
                        defaultSharedPreferences.edit().remove("kbd_emoji_android8_style_version").apply();
                        break;
                    case 5:
                        defaultSharedPreferences.edit().remove("kbd_emoji_android7_style_version").apply();
                        break;
                    case 6:
                        defaultSharedPreferences.edit().remove("kbd_emoji_galaxy_style_version").apply();
                        break;
                    default:
                        break;
                }
            }
            // Install and update both store the package's current version under that style's own
            // key, so an update refreshes the stored number. Each known style package maps to the
            // same index the removal path uses for its key. Unknown names get -1 and store
            // nothing.
            if (action.equals("android.intent.action.PACKAGE_REPLACED") || action.equals("android.intent.action.PACKAGE_ADDED")) {
                switch (packageName) {
                    case "com.emojifamily.emoji.keyboard.style.coloremoji":
                        addedStyle = 0;
                        break;
                    case "com.emojifamily.emoji.keyboard.font.twitteremoji":
                        addedStyle = 1;
                        break;
                    case "com.emojifamily.emoji.keyboard.font.puppyemoji":
                        addedStyle = 2;
                        break;
                    case "com.emojifamily.emoji.keyboard.style.emojidex":
                        addedStyle = 3;
                        break;
                    case "com.emojifamily.emoji.keyboard.style.androidemoji":
                        addedStyle = 4;
                        break;
                    case "com.emojifamily.emoji.keyboard.style.android7emoji":
                        addedStyle = 5;
                        break;
                    case "com.emojifamily.emoji.keyboard.style.galaxyemoji":
                        addedStyle = 6;
                        break;
                    default:
                        addedStyle = -1;
                        break;
                }
                switch (addedStyle) {
                    case 0:
                        // The stored number is whatever EventTracker.getVersionCode returns for
                        // the named package.
                        defaultSharedPreferences.edit().putInt("kbd_emoji_one_style_version", EventTracker.getVersionCode(context, "com.emojifamily.emoji.keyboard.style.coloremoji")).apply();
                        break;
                    case 1:
                        defaultSharedPreferences.edit().putInt("kbd_emoji_twitter_style_version", EventTracker.getVersionCode(context, "com.emojifamily.emoji.keyboard.font.twitteremoji")).apply();
                        break;
                    case 2:
                        defaultSharedPreferences.edit().putInt("kbd_emoji_puppy_style_version", EventTracker.getVersionCode(context, "com.emojifamily.emoji.keyboard.font.puppyemoji")).apply();
                        break;
                    case 3:
                        defaultSharedPreferences.edit().putInt("kbd_emoji_emojidex_style_version", EventTracker.getVersionCode(context, "com.emojifamily.emoji.keyboard.style.emojidex")).apply();
                        break;
                    case 4:
                        defaultSharedPreferences.edit().putInt("kbd_emoji_android8_style_version", EventTracker.getVersionCode(context, "com.emojifamily.emoji.keyboard.style.androidemoji")).apply();
                        break;
                    case 5:
                        defaultSharedPreferences.edit().putInt("kbd_emoji_android7_style_version", EventTracker.getVersionCode(context, "com.emojifamily.emoji.keyboard.style.android7emoji")).apply();
                        break;
                    case 6:
                        defaultSharedPreferences.edit().putInt("kbd_emoji_galaxy_style_version", EventTracker.getVersionCode(context, "com.emojifamily.emoji.keyboard.style.galaxyemoji")).apply();
                        break;
                    default:
                        break;
                }
            }
        }

        // Installed stickers are stored as a JSON list of StickerInfo objects. An empty preference
        // starts a new list, since an empty list is saved as the empty string below.
        if (StickerPackageChecker.isStickerPackage(packageName)) {
            List<StickerInfo> stickerInfos;
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            String sspStickerPkg = defaultSharedPreferences.getString("pref_sticker_installed_list", "");
            if (TextUtils.isEmpty(sspStickerPkg)) {
                stickerInfos = new ArrayList<>();
            } else {
                stickerInfos = new Gson().fromJson(sspStickerPkg, new TypeToken<List<StickerInfo>>() {
                }.getType());
            }
            if (action.equals("android.intent.action.PACKAGE_ADDED")) {
                StickerInfo stickerInfo = new StickerInfo();
                stickerInfo.setTitle(Utils.getAppLabel(context, packageName));
                stickerInfo.setPackage_name(packageName);
                stickerInfo.isInstalled = true;
                // contains relies on StickerInfo's equals, so whether a repeated install adds a
                // second entry depends on that method.
                if (!stickerInfos.contains(stickerInfo)) {
                    stickerInfos.add(stickerInfo);
                }
                EventTracker.trackEvent(context, "STICKER_DOWNLOADED");
            } else if (action.equals("android.intent.action.PACKAGE_REMOVED")) {
                // The iterator lets entries be dropped during the loop, and every entry with a
                // matching package name is removed, not just the first.
                Iterator iterator = stickerInfos.iterator();
                while (iterator.hasNext()) {
                    StickerInfo stickerInfo = (StickerInfo) iterator.next();
                    if (packageName.equals(stickerInfo.getPackage_name())) {
                        iterator.remove();
                    }
                }
            }
            String sStickerList = stickerInfos.isEmpty() ? "" : new Gson().toJson(stickerInfos);
            defaultSharedPreferences.edit().putString("pref_sticker_installed_list", sStickerList).apply();
            Intent stickerIntent = new Intent("action_sticker_changed");
            // The extra's key is read from a string resource, so a receiver must use the same
            // resource to get the package name back.
            stickerIntent.putExtra(context.getString(R.string.sticker_pkg), packageName);
            context.sendBroadcast(stickerIntent);
        }

        // Packages containing the messages prefix are stored as a plain JSON list of names.
        if (packageName.contains("love.messages.sms.")){
            List<String> qrPkgs;
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            String qrPackages = defaultSharedPreferences.getString("pref_qr_package_collection", "");
            if(qrPackages.isEmpty()){
                qrPkgs = new ArrayList<>();
            }
            else {
                qrPkgs = new Gson().fromJson(qrPackages,  new TypeToken<ArrayList<String>>() {}.getType());
            }
            // add appends without checking for an existing entry, and remove drops one occurrence
            // of the name.
            if (action.equals("android.intent.action.PACKAGE_REMOVED"))
                qrPkgs.remove(packageName);
            else if (action.equals("android.intent.action.PACKAGE_ADDED"))
                qrPkgs.add(packageName);
            // As in the other blocks, an empty list is saved as the empty string so the next read
            // skips parsing.
            String qrPackageMap = qrPkgs.isEmpty() ? "" : new Gson().toJson(qrPkgs);
            defaultSharedPreferences.edit().putString("pref_qr_package_collection", qrPackageMap).apply();
            context.sendBroadcast(new Intent("com.link.messages.KK_QR_PACKAGE_CHANGED_INTENT"));
        }
    }
}
