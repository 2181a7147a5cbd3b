package com.android.inputmethod.latin.setup;

import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

/**
 * The two setup checks of this keyboard, read from the system: is it among the enabled input
 * methods, and is it the current one. Callers use several names for each check.
 */
public final class SetupActivity {

    private SetupActivity() {
    }

    /** Whether an input method of this app is enabled in the system settings. */
    public static boolean isImeEnabled(Context context, InputMethodManager imm) {
        final String packageName = context.getPackageName();
        if (imm != null) {
            for (InputMethodInfo info : imm.getEnabledInputMethodList()) {
                if (packageName.equals(info.getPackageName())) {
                    return true;
                }
            }
        }
        final String enabled = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_INPUT_METHODS);
        if (!TextUtils.isEmpty(enabled)) {
            for (String id : enabled.split(":")) {
                if (isOwnId(packageName, id)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether an input method of this app is the current (default) one. */
    public static boolean isImeCurrent(Context context, InputMethodManager imm) {
        final String current = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD);
        return isOwnId(context.getPackageName(), current);
    }

    private static boolean isOwnId(String packageName, String imeId) {
        if (TextUtils.isEmpty(imeId)) {
            return false;
        }
        final String id = imeId.split(";")[0];
        final ComponentName component = ComponentName.unflattenFromString(id);
        return component != null && packageName.equals(component.getPackageName());
    }

    public static boolean isInputMethodEnabled(Context context, InputMethodManager imm) {
        return isImeEnabled(context, imm);
    }

    public static boolean isKeyboardEnabled(Context context, InputMethodManager imm) {
        return isImeEnabled(context, imm);
    }

    public static boolean isThisImeEnabled(Context context, InputMethodManager imm) {
        return isImeEnabled(context, imm);
    }

    public static boolean isImeSelected(Context context, InputMethodManager imm) {
        return isImeCurrent(context, imm);
    }

    public static boolean isImeDefault(Context context, InputMethodManager imm) {
        return isImeCurrent(context, imm);
    }

    public static boolean isKeyboardSelected(Context context, InputMethodManager imm) {
        return isImeCurrent(context, imm);
    }

    public static boolean isThisImeCurrent(Context context, InputMethodManager imm) {
        return isImeCurrent(context, imm);
    }
}
