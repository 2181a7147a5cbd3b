// Stand-in for the caller-ID SDK, which no registry serves: no ad is ever loaded.
package common;

import android.view.ViewGroup;

public class AdLoader {
    public ViewGroup getAdView() {
        return null;
    }
}
