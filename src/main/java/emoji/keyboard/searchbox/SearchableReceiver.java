package emoji.keyboard.searchbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Told when the searchable apps or the search settings of the device change: the search box's
 * cached results may then be stale, so they are dropped.
 */
public class SearchableReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("android.search.action.SEARCHABLES_CHANGED".equals(action)
                || "android.search.action.SETTINGS_CHANGED".equals(action)) {
            SearchManager.clearCache();
        }
    }
}
