// Stand-in for the caller-ID SDK, which no registry serves: no interstitial is ever served.
package common;

import android.content.Context;

public class InterstitialLoader {
    public InterstitialLoader(Context context, String zone) {
    }

    public void load() {
    }
}
