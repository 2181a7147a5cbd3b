// Stand-in for the caller-ID SDK, which no registry serves: a loader of one ad network; the base loads nothing.
package core;

import android.view.ViewGroup;

import com.calldorado.android.Banners;

public abstract class AdLoader {
    public boolean loaded;
    protected AdProfile adConfig;
    protected Banners banners;

    public void requestAd(AdRequest adRequest) {
        adRequest.onAdFailed();
    }

    public void loadAd(AdLoadRequest adRequest) {
        adRequest.onAdFailed();
    }

    public ViewGroup getAdView() {
        return null;
    }

    public void destroy() {
    }
}
