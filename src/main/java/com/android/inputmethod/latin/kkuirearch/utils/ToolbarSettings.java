/*
 * Lazily created singleton holding the application context and default SharedPreferences, plus the
 * split of toolbar menu IDs into a general list and an extra list. getMenuIndex maps a menu name
 * to the same numeric IDs those lists use, and isInExtraMenuIds checks an ID against the extra
 * list.
 */
package com.android.inputmethod.latin.kkuirearch.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.inputmethod.latin.LatinIME;

public final class ToolbarSettings {

    private static ToolbarSettings instance;
    public Context appContext;

    /**
     * Default SharedPreferences of the context passed on first creation.
     */
    public SharedPreferences preferences;

    public static LatinIME latinIME;

    /**
     * Holds IDs 0 to 11 and 18 (back_restore); 17 (upgrade) and 19 (Tips_Download) are in neither
     * list.
     */
    public int[] generalMenuIds = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 18};
    /**
     * IDs 12 to 16, which getMenuIndex maps to swype, clipboard, switch_language, symbol and
     * emoticon.
     */
    public int[] extraMenuIds = {12, 13, 14, 15, 16};


    private ToolbarSettings(Context context) {
        // Keeping the application context means the singleton does not hold on to an activity.
        this.appContext = context.getApplicationContext();
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * 获得实例
     */
    public static ToolbarSettings getInstance(Context context) {
        // Only the first call's context is used.
        if (instance == null) {
            instance = new ToolbarSettings(context);
        }
        return instance;
    }

    /**
     * 功能ID是否更多里面
     */
    public final boolean isInExtraMenuIds(int menuId) {

        // Linear scan of extraMenuIds; for example, 14 returns true and 18 returns false.
        for (int i = 0; i < extraMenuIds.length; i++) {
            if (menuId == extraMenuIds[i]) {
                return true;
            }
        }

        return false;
    }


    /**
     * 获取菜单的ID
     */
    public static int getMenuIndex(String menuName) {
        // Names are compared ignoring case, so "Sticker" gives 3. A null or unknown name fails
        // every check and falls through to -1.
        if ("top_row_emoji".equalsIgnoreCase(menuName)) {
            return 0;
        }
        if ("emoji_plugin".equalsIgnoreCase(menuName)) {
            return 1;
        }
        if ("online_theme".equalsIgnoreCase(menuName)) {
            return 2;
        }
        if ("sticker".equalsIgnoreCase(menuName)) {
            return 3;
        }
        if ("quick_response".equalsIgnoreCase(menuName)) {
            return 4;
        }
        if ("color_setting".equalsIgnoreCase(menuName)) {
            return 5;
        }
        if ("wallpaper".equalsIgnoreCase(menuName)) {
            return 6;
        }
        if ("font".equalsIgnoreCase(menuName)) {
            return 7;
        }
        if ("key_tone".equalsIgnoreCase(menuName)) {
            return 8;
        }
        if ("emoji_art".equalsIgnoreCase(menuName)) {
            return 9;
        }
        if ("one_hand".equalsIgnoreCase(menuName)) {
            return 10;
        }
        if ("arrow_keys".equalsIgnoreCase(menuName)) {
            return 11;
        }
        if ("swype".equalsIgnoreCase(menuName)) {
            return 12;
        }
        if ("clipboard".equalsIgnoreCase(menuName)) {
            return 13;
        }
        if ("switch_language".equalsIgnoreCase(menuName)) {
            return 14;
        }
        if ("symbol".equalsIgnoreCase(menuName)) {
            return 15;
        }
        if ("emoticon".equalsIgnoreCase(menuName)) {
            return 16;
        }
        if ("upgrade".equalsIgnoreCase(menuName)) {
            return 17;
        }
        if ("back_restore".equalsIgnoreCase(menuName)) {
            return 18;
        }
        if ("Tips_Download".equalsIgnoreCase(menuName)) {
            return 19;
        }
        return -1;
    }

}
