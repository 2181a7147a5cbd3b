// Stand-in for the MoPub SDK, which no registry serves: no ad is ever served. A request answers
// with NETWORK_NO_FILL through the listener, on the main thread.
package com.mopub.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MoPubNative {
    public interface MoPubNativeNetworkListener {
        void onNativeLoad(NativeAd nativeAd);

        void onNativeFail(NativeErrorCode errorCode);
    }

    private MoPubNativeNetworkListener listener;

    public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener listener) {
        this.listener = listener;
    }

    public void registerAdRenderer(MoPubAdRenderer renderer) {
    }

    public void makeRequest() {
        makeRequest((RequestParameters) null);
    }

    public void makeRequest(RequestParameters requestParameters, Integer sequenceNumber) {
        makeRequest(requestParameters);
    }

    public void makeRequest(RequestParameters requestParameters) {
        final MoPubNativeNetworkListener target = listener;
        if (target != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    target.onNativeFail(NativeErrorCode.NETWORK_NO_FILL);
                }
            });
        }
    }

    public void destroy() {
        listener = null;
    }
}
