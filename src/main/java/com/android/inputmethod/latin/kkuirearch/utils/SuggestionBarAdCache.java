/*
 * Singleton MoPub native-ad listener holding a loader and the latest native ad in atomic
 * references. A successful load replaces the stored ad. A failure destroys and clears both the
 * loader and the ad.
 */
package com.android.inputmethod.latin.kkuirearch.utils;

import android.util.Log;

import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;

import java.util.concurrent.atomic.AtomicReference;

public class SuggestionBarAdCache implements MoPubNative.MoPubNativeNetworkListener {

    private static SuggestionBarAdCache instance;

    public AtomicReference<MoPubNative> nativeLoader = new AtomicReference<MoPubNative>();
    public AtomicReference<NativeAd> nativeAd = new AtomicReference<NativeAd>();

    private SuggestionBarAdCache() {
    }

    public static SuggestionBarAdCache getInstance() {

        // Creation is guarded by a class lock, so concurrent first calls share one instance.
        synchronized (SuggestionBarAdCache.class) {
            if (instance == null) {
                instance = new SuggestionBarAdCache();
            }
        }
        return instance;
    }

    private void setAd(NativeAd nativeAd) {
        this.nativeAd.getAndSet(nativeAd);

    }


    @Override
    public void onNativeLoad(final NativeAd ad) {
        setAd(ad);
        setAd(ad);
    }

    @Override
    public void onNativeFail(NativeErrorCode errorCode) {
        Log.d("SuggestionBarAdCache", "onNativeFail()-->" + errorCode.toString());
        // getAndSet(null) takes each object out before destroying it, so a second failure callback
        // finds null and destroys nothing twice.
        MoPubNative nL = nativeLoader.getAndSet(null);
        if (nL != null) {
            nL.destroy();
        }

        NativeAd aD = this.nativeAd.getAndSet(null);
        if (aD != null) {
            aD.destroy();
        }
    }

}
