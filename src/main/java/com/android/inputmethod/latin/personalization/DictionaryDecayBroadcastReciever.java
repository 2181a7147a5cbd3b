package com.android.inputmethod.latin.personalization;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.TimeUnit;

/**
 * Receives the repeating dictionary decay alarm.
 */
public class DictionaryDecayBroadcastReciever extends BroadcastReceiver {

    /** The interval for dictionary decay in milliseconds. */
    private static final long DECAY_INTERVAL_MS = TimeUnit.MINUTES.toMillis(60);

    private static final String ACTION_DECAY_DICT
            = "com.brinefen.keyboard.latin"
            + ".personalization.DICT_DECAY";

    /**
     * Schedules the repeating dictionary decay alarm.
     * @param context a context
     */
    public static void scheduleDecay(Context context) {
        // A null AlarmManager means nothing is scheduled.
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(ACTION_DECAY_DICT);
        i.setClass(context, DictionaryDecayBroadcastReciever.class);
        long interval = DECAY_INTERVAL_MS;
        // The first decay fires one interval (60 minutes) after scheduling, not immediately.
        long firstTime = System.currentTimeMillis() + interval;
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent, so calling this again leaves
        // one alarm rather than two. FLAG_IMMUTABLE is required when targeting Android 12 and later.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (am != null) {
            // RTC does not wake the device, and inexact repeating lets the system shift or batch
            // firings.
            am.setInexactRepeating(AlarmManager.RTC, firstTime, interval, pi);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(ACTION_DECAY_DICT)) {
            // Decay releases every cached user dictionary.
            PersonalizationDictionaryCache.evictAll();
        }
    }
}
