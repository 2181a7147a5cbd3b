/*
 * Builds and posts one auto-cancelling notification that tells the user a new version exists. The
 * provider string picks the tap target: "google_play" opens a market details page, "umeng" opens
 * KKEmojiSetupActivity, and anything else, including null, posts nothing. The target intent is
 * wrapped by a TaskStackBuilder into an immutable PendingIntent, and on Android O and later a
 * high-importance channel is created first, because notifications there need a channel.
 */
package com.miriria.umeng;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.android.inputmethod.latin.kkuirearch.KKEmojiSetupActivity;
import com.brinefen.keyboard.R;

/**
 * Use the notification to inform user the new version.
 */
public final class NewVersionNotifier {
	/**
	 * Show notification to inform user the app has a new version and can
	 * upgrade.
	 */
    public static void showNewVersionNotification(Context c, String provider, String newVersion) {
        // Returns before any builder or intent is created.
        if (provider == null) {
			return;
		}

        // Build the notification builder
        NotificationCompat.Builder builder = new NotificationCompat.Builder(c);
        builder.setContentTitle(c.getResources().getString(R.string.new_version_notification_title))
                .setContentText(c.getString(R.string.new_version_notification_text))
                .setSmallIcon(R.mipmap.ic_launcher_keyboard).setAutoCancel(true);

        // Create the intent to launch the special page/activity
        Intent newIntent;
        if ("google_play".equals(provider)) {
            String newVersionPkg = null;
            if (newVersion != null) {
                newVersionPkg = "market://details?id=" + newVersion;
            } else {
                newVersionPkg = "market://details?id=" + c.getPackageName();
            }
            newIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(newVersionPkg));
        } else if ("umeng".equals(provider)) {
            newIntent = new Intent(c, KKEmojiSetupActivity.class);
            // NEW_TASK lets the activity start from the notification's context outside any
            // existing task.
            newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        else {
			return;
		}

        // Wrap the intent with a task stack
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(c);
        stackBuilder.addNextIntent(newIntent);

        // Wrap the pending intent
        builder.setContentIntent(stackBuilder.getPendingIntent(0,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        // Show the notification
        NotificationManager notifMgr = (NotificationManager) c
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // When the service is unavailable nothing is shown and no error is raised.
        if (notifMgr != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelId = c.getResources().getString(R.string.new_version_notif_channel_id);
                String notifChannelName = c.getResources().getString(R.string.app_name);
                // Recreating a channel with an existing id does not duplicate it, so this runs
                // safely on every call.
                NotificationChannel channel = new NotificationChannel(channelId, notifChannelName, NotificationManager.IMPORTANCE_HIGH);
                notifMgr.createNotificationChannel(channel);
                builder.setChannelId(channelId);
            }
            Notification n = builder.build();
            // The fixed id 1 makes each new notification replace the one posted before.
            notifMgr.notify(1, n);
            }
        }

}
