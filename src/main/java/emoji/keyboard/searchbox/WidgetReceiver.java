package emoji.keyboard.searchbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Told when app widgets are to be updated. The search box declares no widget in this app, so an
 * update has nothing to redraw.
 */
public class WidgetReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
