package com.android.inputmethod.latin.kkuirearch.utils;

import com.mopub.nativeads.MoPubNativeAdLoader;

/**
 * Hands the lock screen's native-ad loader from the service that starts loading to the screen
 * that shows the ad.
 */
public final class AdLoaderHolder {
    /** Set by the lock-screen service on create; null until then. */
    public static MoPubNativeAdLoader adLoader;

    private AdLoaderHolder() {
    }
}
