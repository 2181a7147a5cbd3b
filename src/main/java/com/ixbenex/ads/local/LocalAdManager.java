package com.ixbenex.ads.local;

import android.content.Context;

import com.ixbenex.ads.entity.AdViewBinder;
import com.mopub.nativeads.NativeAd;

/**
 * Fallback ads of an ad unit when the network has none. The app bundles no local ads, so there is
 * never one to give.
 */
public class LocalAdManager {

    private final Context mContext;
    private final String mAdId;
    private final AdViewBinder mViewBinder;

    public LocalAdManager(Context context, String adId, AdViewBinder viewBinder) {
        mContext = context;
        mAdId = adId;
        mViewBinder = viewBinder;
    }

    public NativeAd getAd() {
        return null;
    }

    public void clear() {
    }
}
