// Stand-in for the InMobi SDK, which no registry serves: no ad is ever served. A load answers
// onAdLoadFailed with NO_FILL on the main thread.
package com.inmobi.ads;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

public final class InMobiNative {
    public interface NativeAdListener {
        void onAdLoadSucceeded(InMobiNative nativeAd);

        void onAdLoadFailed(InMobiNative nativeAd, InMobiAdRequestStatus status);

        void onAdDismissed(InMobiNative nativeAd);

        void onAdDisplayed(InMobiNative nativeAd);

        void onUserLeftApplication(InMobiNative nativeAd);
    }

    private final NativeAdListener listener;

    public InMobiNative(long placementId, NativeAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onAdLoadFailed(InMobiNative.this,
                            new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.NO_FILL));
                }
            });
        }
    }

    public Object getAdContent() {
        return null;
    }

    /**
     * This method and bind do nothing here, whereas InMobi records the click and tracks the bound
     * view's impression.
     */
    public void reportAdClick() {
    }

    public static void bind(View view, InMobiNative nativeAd) {
    }
}
