// Stand-in for the MoPub SDK, which no registry serves: no ad is ever served. A load answers
// onBannerFailed(NO_FILL) on the main thread.
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout {
    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }

    private BannerAdListener listener;

    public MoPubView(Context context) {
        super(context);
    }

    /**
     * The ad unit id and the auto-refresh flag are dropped because nothing is requested; MoPub
     * loads and refreshes ads by them.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAutorefreshEnabled(boolean enabled) {
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final BannerAdListener target = listener;
        if (target != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    target.onBannerFailed(MoPubView.this, MoPubErrorCode.NO_FILL);
                }
            });
        }
    }

    public void destroy() {
        listener = null;
    }
}
