// Stand-in for the caller-ID SDK, which no registry serves: there is no ad server, so no banner is preloaded.
package core;

import android.content.Context;
import android.content.Intent;

public class BannerLoader {
    public BannerLoader(Context context, Intent intent) {
    }

    public static String getZone(Intent intent) {
        return intent.getStringExtra("zone");
    }

    public static int getScreenType(Intent intent) {
        return intent.getIntExtra("screen_type", 0);
    }
}
