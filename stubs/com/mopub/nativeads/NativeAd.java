// Stand-in for the MoPub SDK, which no registry serves: no ad is ever served. Since nothing loads,
// no instance is ever handed to the app.
package com.mopub.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class NativeAd {
    public interface MoPubNativeEventListener {
        void onImpression(View view);

        void onClick(View view);

        void setSwipe(boolean swipe);
    }

    private final MoPubAdRenderer renderer;
    private final BaseNativeAd baseNativeAd;

    NativeAd(MoPubAdRenderer renderer, BaseNativeAd baseNativeAd) {
        this.renderer = renderer;
        this.baseNativeAd = baseNativeAd;
    }

    @SuppressWarnings("unchecked")
    public View createAdView(Context context, ViewGroup parent) {
        return renderer.createAdView(context, parent);
    }

    @SuppressWarnings("unchecked")
    public void renderAdView(View view) {
        renderer.renderAdView(view, baseNativeAd);
    }

    public void prepare(View view) {
        baseNativeAd.prepare(view);
    }

    public void clear(View view) {
        baseNativeAd.clear(view);
    }

    public void destroy() {
        baseNativeAd.destroy();
    }

    public void setMoPubNativeEventListener(MoPubNativeEventListener listener) {
    }
}
