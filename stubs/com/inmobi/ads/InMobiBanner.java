// Stand-in for the InMobi SDK, which no registry serves: no ad is ever served. A load answers
// onAdLoadFailed with NO_FILL on the main thread.
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public final class InMobiBanner extends FrameLayout {
    public enum AnimationType {
        ANIMATION_OFF,
        ROTATE_HORIZONTAL_AXIS,
        ANIMATION_ALPHA,
        ROTATE_VERTICAL_AXIS
    }

    public interface BannerAdListener {
        void onAdLoadSucceeded();

        void onAdLoadFailed(InMobiAdRequestStatus status);
    }

    private BannerAdListener listener;

    public InMobiBanner(Context context, long placementId) {
        super(context);
    }

    /**
     * The auto-refresh and animation settings are ignored because no banner is ever shown; InMobi
     * applies them to the banners it serves.
     */
    public void setEnableAutoRefresh(boolean enabled) {
    }

    public void setAnimationType(AnimationType animationType) {
    }

    public void setListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        final BannerAdListener target = listener;
        if (target != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    target.onAdLoadFailed(new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.NO_FILL));
                }
            });
        }
    }
}
