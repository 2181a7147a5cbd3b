// Stand-in for the caller-ID SDK, which no registry serves: there is no caller-ID server, so no search runs.
package core;

import android.content.Context;
import android.content.Intent;

public class CallerIdTask {
    public CallerIdTask(Context context, Intent intent) {
    }

    public static String getZone(Intent intent) {
        return intent.getStringExtra("zone");
    }

    public static int getScreenType(Intent intent) {
        return intent.getIntExtra("screen_type", 0);
    }
}
