// Stand-in for the MoPub SDK, which no registry serves: no ad is ever served, so the loader never
// holds a static native ad.
package com.mopub.nativeads;

import android.content.Context;
import android.view.View;

public class MoPubNativeAdLoader {
    public MoPubNativeAdLoader(Context context, int cacheSize) {
    }

    public void loadAds(String adUnitId, boolean refresh) {
    }

    public StaticNativeAd getStaticNativeAd() {
        return null;
    }

    public void prepare(View view, StaticNativeAd staticNativeAd) {
    }
}
