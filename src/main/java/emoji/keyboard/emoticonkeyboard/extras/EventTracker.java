/*
 * Logs usage events and screens at info level, and keeps facts about this install in the default
 * SharedPreferences. These are the first installed version, the last version started, the
 * once-only flags and the elapsed-time anchors. Version checks compare a stored version code with
 * the one PackageManager reports, so each per-version flag turns on again after an update. It also
 * checks which emoji plugin packages are installed, shows the upgrade and theme-preview dialogs,
 * and sets or cancels repeating broadcast alarms through one shared PendingIntent builder.
 */
package emoji.keyboard.emoticonkeyboard.extras;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.android.inputmethod.latin.setup.SetupActivity;

import emoji.keyboard.emoticonkeyboard.R;

/**
 * Records usage events and the version history of this install.
 * Events go to the log; the version data is kept in the default preferences.
 */
public final class EventTracker {
    private static final String TAG = "EventTracker";

    /**
     * Keys in the default preferences; the initial-version key comes from a string resource
     * instead.
     */
    private static final String PREF_LAST_VERSION = "pref_event_last_version";
    private static final String PREF_LAST_START_TIME = "pref_event_last_start_time";
    private static final String PREF_NEW_FEATURE_RESET_VERSION = "pref_event_new_feature_reset_version";
    private static final String PREF_KEYBOARD_ENABLED_LOGGED = "pref_event_keyboard_enabled_logged";
    private static final String PREF_GUIDE_DISABLED = "pref_top_menu_guide_disabled";

    /**
     * Both the upgrade target and the package whose presence ends the prompt.
     */
    private static final String COLOR_EMOJI_PACKAGE = "com.emojifamily.emoji.keyboard.style.coloremoji";
    private static final String OLD_EMOJI_PACKAGE = "com.emojifamily.emoji.keyboard.style.happyemoji";
    /**
     * hasEmojiPlugin stops at the first installed entry.
     */
    private static final String[] EMOJI_PLUGIN_PACKAGES = {
            COLOR_EMOJI_PACKAGE,
            OLD_EMOJI_PACKAGE,
            "com.emojifamily.emoji.keyboard.font.twitteremoji",
            "com.emojifamily.emoji.keyboard.font.puppyemoji",
            "com.emojifamily.emoji.keyboard.style.emojidex",
            "com.emojifamily.emoji.keyboard.style.androidemoji",
            "com.emojifamily.emoji.keyboard.style.android7emoji",
            "com.emojifamily.emoji.keyboard.style.galaxyemoji"
    };

    private EventTracker() {
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void logEvent(Context context, String event) {
        // The context is unused; events only reach the log.
        Log.i(TAG, "event: " + event);
    }

    public static void trackEvent(Context context, String event) {
        logEvent(context, event);
    }

    public static void logEventWithParams(Context context, String event, Bundle params) {
        Log.i(TAG, "event: " + event + " " + params);
    }

    public static void trackScreen(Context context, String screen) {
        Log.i(TAG, "screen: " + screen);
    }

    /** Remembers the version this install started with, the first time the app runs. */
    public static void init(Context context) {
        SharedPreferences prefs = prefs(context);
        String key = context.getString(R.string.pref_initial_version);
        // The key is checked with contains rather than read with a default, so the first version
        // stored is never overwritten by later versions.
        if (!prefs.contains(key)) {
            prefs.edit().putInt(key, getVersionCode(context)).apply();
        }
    }

    public static void onAppCreate(Context context) {
        logEvent(context, "App_Create");
    }

    /** True when this version runs for the first time; recordAppStart ends that. */
    public static boolean isNewVersion(Context context) {
        // With nothing stored the read gives -1, which differs from the installed version code, so
        // the first run counts as new.
        return prefs(context).getInt(PREF_LAST_VERSION, -1) != getVersionCode(context);
    }

    public static void recordAppStart(Context context) {
        // Stores the version and the start time together; after this, isNewVersion is false until
        // the version code changes.
        prefs(context).edit().putInt(PREF_LAST_VERSION, getVersionCode(context))
                .putLong(PREF_LAST_START_TIME, System.currentTimeMillis()).apply();
    }

    public static void onSetupActivityCreated(Activity activity) {
        logEvent(activity, "Setup_Activity_Create");
    }

    /** Logs the first time the keyboard is seen enabled. */
    public static void onKeyboardEnabled(Context context) {
        SharedPreferences prefs = prefs(context);
        // The flag is set after logging, so the event is logged once per install unless the
        // preferences are cleared.
        if (!prefs.getBoolean(PREF_KEYBOARD_ENABLED_LOGGED, false)) {
            logEvent(context, "Keyboard_Enabled");
            prefs.edit().putBoolean(PREF_KEYBOARD_ENABLED_LOGGED, true).apply();
        }
    }

    /** This app's version code. */
    public static int getVersionCode(Context context) {
        return getVersionCode(context, context.getPackageName());
    }

    /** The version code of an installed package, 0 when it is not installed. */
    public static int getVersionCode(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A package that is not installed yields 0, which isInstalled treats as absent.
            return 0;
        }
    }

    public static int getPackageVersionCode(Context context, String packageName) {
        return getVersionCode(context, packageName);
    }

    /** The version code this install started with. */
    public static int getInstalledVersion(Context context) {
        // Falls back to the current version when init never stored one.
        return prefs(context).getInt(context.getString(R.string.pref_initial_version), getVersionCode(context));
    }

    /** A new user installed this very version: the app was never updated. */
    public static boolean isNewUser(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // The two times are equal only while the package has never been updated.
            return info.firstInstallTime == info.lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }

    /** Users who updated from an older version get the longer list of new-feature marks. */
    public static boolean isExtendedMenuEnabled(Context context) {
        // The inverse of isNewUser, so a failed package lookup leaves the extended menu off.
        return !isNewUser(context);
    }

    /** True once per version, until markNewFeatureFlagsReset is called. */
    public static boolean shouldResetNewFeatureFlags(Context context) {
        // Same pattern as isNewVersion, but with its own key, so the two per-version flags clear
        // independently.
        return prefs(context).getInt(PREF_NEW_FEATURE_RESET_VERSION, -1) != getVersionCode(context);
    }

    public static void markNewFeatureFlagsReset(Context context) {
        prefs(context).edit().putInt(PREF_NEW_FEATURE_RESET_VERSION, getVersionCode(context)).apply();
    }

    public static boolean isGuideDisabled(Context context) {
        return prefs(context).getBoolean(PREF_GUIDE_DISABLED, false);
    }

    /** Time since the moment stored under the key; the first call stores now. */
    public static long getElapsedTime(Context context, String key) {
        SharedPreferences prefs = prefs(context);
        long now = System.currentTimeMillis();
        // The first call stores now and returns 0; a call 5000 ms later returns 5000.
        if (!prefs.contains(key)) {
            prefs.edit().putLong(key, now).apply();
        }
        return now - prefs.getLong(key, now);
    }

    private static boolean isInstalled(Context context, String packageName) {
        // A package whose version code is 0 counts as not installed.
        return getVersionCode(context, packageName) > 0;
    }

    public static boolean hasEmojiPlugin(Context context) {
        for (String packageName : EMOJI_PLUGIN_PACKAGES) {
            if (isInstalled(context, packageName)) {
                return true;
            }
        }
        return false;
    }

    /** Nothing is left to prompt for: the color emoji is installed, or the old plugin is not. */
    public static boolean isEmojiPromptHandled(Context context) {
        // Neither package installed gives true, and the color plugin installed gives true either
        // way; only the old plugin alone gives false and still needs the prompt.
        return isInstalled(context, COLOR_EMOJI_PACKAGE) || !isInstalled(context, OLD_EMOJI_PACKAGE);
    }

    /** Offers the color emoji plugin in place of the old one. */
    public static void showUpgradePrompt(final Activity activity) {
        logEvent(activity, "Emoji_Upgrade_Prompt");
        new AlertDialog.Builder(activity)
                .setTitle(R.string.emoji_upgrade_prompt_title)
                .setMessage(R.string.emoji_upgrade_prompt_message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A store details link for the color emoji package; NEW_TASK lets it open
                        // in the store's own task.
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + COLOR_EMOJI_PACKAGE));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // With no app to handle the link, the failure is logged and the dialog
                        // just closes.
                        try {
                            activity.startActivity(intent);
                        } catch (Exception e) {
                            Log.w(TAG, e);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Shows a text field to try the keyboard in. Without the keyboard enabled the setup dialog
     * opens instead, marked to preview afterwards. finishOnClose closes the activity with it.
     */
    public static void openThemePreview(final Activity activity, final Boolean finishOnClose) {
        final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without the keyboard enabled, the setup dialog activity is started by class name, with
        // the extra asking it to preview afterwards, and no dialog is shown here.
        if (!SetupActivity.isImeEnabled(activity, imm)) {
            Intent intent = new Intent().setClassName(activity,
                    "emoji.keyboard.emoticonkeyboard.kbd.KeyboardSetupDialogActivity");
            intent.putExtra("startPreviewComponent", "Preview");
            activity.startActivity(intent);
            return;
        }
        final EditText editText = new EditText(activity);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.keyboard_theme_preview)
                .setView(editText)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        // Runs for the OK button (a null listener only dismisses), for back and for outside taps.
        // Each hides the keyboard, and finishes the activity only when finishOnClose is TRUE; null
        // counts as false.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                if (Boolean.TRUE.equals(finishOnClose)) {
                    activity.finish();
                }
            }
        });
        // Set before show so the keyboard appears with the dialog; focus then moves to the field
        // to type into.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.show();
        editText.requestFocus();
    }

    private static PendingIntent alarmIntent(Context context, Intent intent) {
        // Request code 0 with UPDATE_CURRENT: intents equal under Intent.filterEquals (action,
        // data, type, class, categories, not extras) share one PendingIntent, and the newest call
        // replaces its extras.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // FLAG_IMMUTABLE exists from API 23 on; older releases get only UPDATE_CURRENT.
        if (Build.VERSION.SDK_INT >= 23) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getBroadcast(context, 0, intent, flags);
    }

    public static void setRepeatingAlarm(Context context, long triggerAtMillis, long intervalMillis, Intent intent) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP takes a wall-clock time and wakes the device; a later call with an equal
        // intent replaces this alarm.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtMillis, intervalMillis,
                alarmIntent(context, intent));
    }

    public static void scheduleAlarm(Context context, long triggerAtMillis, long intervalMillis, Intent intent) {
        setRepeatingAlarm(context, triggerAtMillis, intervalMillis, intent);
    }

    public static void cancelAlarm(Context context, Intent intent) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancels the alarm whose intent matches this one under filterEquals; the extras need not
        // match.
        alarmManager.cancel(alarmIntent(context, intent));
    }

    /** Keyboard panels take the width they are given. */
    public static int adjustWidth(int width) {
        // Returns the width unchanged, as getAdjustedWidth does.
        return width;
    }

    public static int getAdjustedWidth(int width) {
        return width;
    }
}
