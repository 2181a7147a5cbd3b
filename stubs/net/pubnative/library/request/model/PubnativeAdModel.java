// Stand-in for the Pubnative SDK, which no registry serves: no ad is ever served.
package net.pubnative.library.request.model;

import android.view.View;
import android.view.ViewGroup;

public class PubnativeAdModel {
    public interface Listener {
        void onPubnativeAdModelImpression(PubnativeAdModel ad, View view);

        void onPubnativeAdModelClick(PubnativeAdModel ad, View view);

        void onPubnativeAdModelOpenOffer(PubnativeAdModel ad);
    }

    private PubnativeAdModel() {
    }

    /**
     * Every getter here returns null; Pubnative's model returns the ad's fields.
     */
    public String getTitle() {
        return null;
    }

    public String getCtaText() {
        return null;
    }

    public String getBannerUrl() {
        return null;
    }

    public String getClickUrl() {
        return null;
    }

    public void startTracking(ViewGroup adView, Listener listener) {
    }

    public void stopTracking() {
    }
}
