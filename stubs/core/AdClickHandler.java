// Stand-in for the caller-ID SDK, which no registry serves: there is no SDK server to report ad clicks to.
package core;

import android.content.Context;

public abstract class AdClickHandler {
    protected AdProfile adConfig;

    protected static void trackClick(Context context, String network, String placement) {
    }

    protected void handleClick(Context context) {
    }

    protected void onAdClicked(Context context) {
    }
}
