/*
 * Handles the repeating auto-backup alarm: when its own action arrives, it reads the user's backup
 * schedule from the default shared preferences, computes the next trigger time and the repeat
 * interval, stores both, and schedules the alarm again with the same intent. After scheduling, it
 * starts a backup if the user is signed in and at least one backup item is selected.
 * createAutoBackupIntent builds the explicit intent that onReceive checks, so alarms scheduled
 * with it come back to this receiver.
 */
package com.android.inputmethod.latin.kkuirearch.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.android.inputmethod.latin.backup.BackupRestoreManager;
import com.android.inputmethod.latin.backup.BackupSettings;
import com.common.google.SignInManager;
import com.brinefen.keyboard.R;

import emoji.keyboard.emoticonkeyboard.extras.EventTracker;

import java.util.Calendar;
import java.util.Date;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Builds an explicit intent to this receiver with the one action onReceive accepts, so code
     * that schedules the backup alarm should use this intent.
     */
    public static Intent createAutoBackupIntent(Context context) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction("emoji.keyboard.emoticonkeyboard.action.AUTO_BACKUP");
        return intent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Any other action is ignored, and isEmpty guards against a null action before equals is
        // called.
        if (!TextUtils.isEmpty(action) && action.equals("emoji.keyboard.emoticonkeyboard.action.AUTO_BACKUP")) {
            long triggerTime = 0;
            long interval = 0;
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // startTime is an hour of the day, and numOfInterval is a count of the chosen unit;
            // both read as -1 when unset.
            int startTime = prefs.getInt("pref_auto_backup_start_time", -1);
            int numOfInterval = prefs.getInt("pref_auto_backup_count", -1);
            String intervalUnit = prefs.getString("pref_auto_backup_unit", "");
            // With no unit stored, no schedule is configured, so the method neither reschedules
            // the alarm nor runs a backup.
            if (TextUtils.isEmpty(intervalUnit)) {
                return;
            }
            Date now = new Date();
            Calendar calendar = Calendar.getInstance();
            // The stored unit is compared with the localized hours string, so it must hold that
            // exact text; every other value is handled as days.
            if(intervalUnit.equals(context.getResources()
                    .getString(R.string.hours))) {
                // If adding the interval would pass midnight, the next run moves to the start hour
                // tomorrow. For example, at 22:xx with a 3-hour interval, 22 + 3 = 25 ≥ 24, so the
                // trigger is today's date at startTime plus 24 hours.
                if(now.getHours() + numOfInterval >= 24) {
                    // Date.getYear counts from 1900, hence the +1900; Date and Calendar both
                    // number months from zero.
                    calendar.set(now.getYear() + 1900,
                            now.getMonth(),
                            now.getDate(),
                            startTime, 0, 0);
                    // Calendar.getInstance keeps the current milliseconds, so they are zeroed to
                    // land exactly on the hour.
                    calendar.set(Calendar.MILLISECOND, 0);
                    triggerTime = calendar.getTime().getTime() + 24 * 60 * 60 * 1000;
                } else {
                    // For example, at 10:15 with a 2-hour interval the trigger is 12:15 the same
                    // day; the 60L keeps the arithmetic in long.
                    triggerTime = now.getTime() + numOfInterval * 60L * 60 * 1000;
                }
                interval = numOfInterval * 60L * 60 * 1000;
            } else {
                // For day units, the trigger is today at startTime plus N days; for example, start
                // hour 3 with a count of 2 gives 03:00 two days from today, repeating every 2
                // days.
                calendar.set(now.getYear() + 1900,
                        now.getMonth(),
                        now.getDate(),
                        startTime, 0, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                triggerTime = calendar.getTime().getTime() + numOfInterval * 24L * 60 * 60 * 1000;
                interval = numOfInterval * 24L * 60 * 60 * 1000;
            }
            // Both values are saved so the schedule can be read back later; each is committed with
            // its own apply call.
            prefs.edit().putLong("pref_auto_bk_trigger_mill", triggerTime).apply();
            prefs.edit().putLong("pref_auto_bk_interval_mill", interval).apply();

            // The alarm is rescheduled with this same intent before the backup starts, so an
            // exception thrown during the backup cannot stop the next run.
            EventTracker.scheduleAlarm(context, triggerTime, interval,intent);
            SignInManager signInManager = SignInManager.getInstance(context);
            if (signInManager != null) {
                if (signInManager.isSignedIn() && BackupSettings.hasAnyBackupSelected(context)) {
                    BackupRestoreManager.getInstance(context);
                    BackupRestoreManager.startBackup(context);
                }
            }
        }
    }

}
