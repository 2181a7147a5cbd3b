// Stand-in for the Smaato SOMA SDK, which no registry serves: no ad is ever served. A load answers
// onReceiveAd with an ERROR banner (NO_AD_AVAILABLE) on the main thread.
package com.smaato.soma;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.smaato.soma.bannerutilities.constant.BannerStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps added ad listeners and ignores the scaling, reload, location and banner-state settings; a
 * load answers the listeners registered at call time, so a later add or destroy leaves that
 * answer's recipients unchanged.
 */
public class BannerView extends FrameLayout implements AdDownloaderInterface {
    private final AdSettings adSettings = new AdSettings();
    private final UserSettings userSettings = new UserSettings();
    private final List<AdListenerInterface> listeners = new ArrayList<AdListenerInterface>();

    public BannerView(Context context) {
        super(context);
    }

    public AdSettings getAdSettings() {
        return adSettings;
    }

    public UserSettings getUserSettings() {
        return userSettings;
    }

    public void setScalingEnabled(boolean enabled) {
    }

    public void setAutoReloadEnabled(boolean enabled) {
    }

    public void setLocationUpdateEnabled(boolean enabled) {
    }

    public void addAdListener(AdListenerInterface listener) {
        listeners.add(listener);
    }

    public void setBannerStateListener(BannerStateListener listener) {
    }

    public void asyncLoadNewBanner() {
        final List<AdListenerInterface> targets = new ArrayList<AdListenerInterface>(listeners);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ReceivedBannerInterface noAd = new ReceivedBannerInterface() {
                    @Override
                    public BannerStatus getStatus() {
                        return BannerStatus.ERROR;
                    }

                    @Override
                    public ErrorCode getErrorCode() {
                        return ErrorCode.NO_AD_AVAILABLE;
                    }
                };
                for (AdListenerInterface listener : targets) {
                    try {
                        listener.onReceiveAd(BannerView.this, noAd);
                    } catch (Exception e) {
                        // A listener that fails to take the answer is left alone, as the SDK does.
                    }
                }
            }
        });
    }

    public void destroy() {
        listeners.clear();
    }
}
