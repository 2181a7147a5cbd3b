// Stand-in for the MoPub SDK, which no registry serves: no ad is ever served.
package com.mopub.nativeads;

import android.content.Context;

import java.util.Map;

public abstract class CustomEventNative {
    public interface CustomEventNativeListener {
        void onNativeAdLoaded(BaseNativeAd nativeAd);

        void onNativeAdFailed(NativeErrorCode errorCode);
    }

    protected abstract void loadNativeAd(Context context, CustomEventNativeListener customEventNativeListener,
            Map<String, Object> localExtras, Map<String, String> serverExtras);
}
