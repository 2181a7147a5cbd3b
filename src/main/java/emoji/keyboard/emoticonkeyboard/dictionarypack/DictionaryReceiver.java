package emoji.keyboard.emoticonkeyboard.dictionarypack;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;

/**
 * Receives the dictionary pack's update triggers: a finished download, a change of date, or an
 * explicit "update now". This program downloads no dictionaries, so it notes the time of the
 * last check and nothing more.
 */
public class DictionaryReceiver extends BroadcastReceiver {
    private static final String TAG = "DictionaryReceiver";
    static final String ACTION_UPDATE_NOW = "emoji.keyboard.emoticonkeyboard.dictionarypack.aosp.UPDATE_NOW";
    static final String PREF_LAST_UPDATE_CHECK = "pref_dictionary_last_update_check";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            Log.d(TAG, "download finished: " + intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1));
        } else if (Intent.ACTION_DATE_CHANGED.equals(action) || ACTION_UPDATE_NOW.equals(action)) {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putLong(PREF_LAST_UPDATE_CHECK, System.currentTimeMillis()).apply();
        }
    }
}
