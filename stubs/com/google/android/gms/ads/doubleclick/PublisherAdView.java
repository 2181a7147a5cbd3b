// Stand-in for Google Mobile Ads, which no registry serves: no ad is ever served. A load answers
// onAdFailedToLoad(ERROR_CODE_NO_FILL).
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NoFill;

public final class PublisherAdView extends FrameLayout {
    private AdListener listener;

    public PublisherAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSizes(AdSize... adSizes) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(PublisherAdRequest request) {
        NoFill.report(listener);
    }

    public void destroy() {
        listener = null;
    }
}
