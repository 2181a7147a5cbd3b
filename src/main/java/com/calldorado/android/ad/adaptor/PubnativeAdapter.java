/*
 * Wraps a Pubnative native-ad request as an AdAdapter for AdView. The constructor reads AdView's
 * current profile, picks the app token and copies the profile extras into a PubnativeRequest.
 * requestAd() starts that request, renders the first ad into a PubnativeAd view, then tells AdView
 * to refresh, and getAdView() returns that view. An empty result or a failed request instead calls
 * adView.next(), at most once through the shared loaded flag. destroy() stops the tracking that a
 * finished render started.
 */
package com.calldorado.android.ad.adaptor;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import core.AppConfig;
import core.AppLog;

import com.calldorado.android.ad.AdView;

import java.util.List;
import java.util.Map;

import net.pubnative.library.request.PubnativeRequest;
import net.pubnative.library.request.model.PubnativeAdModel;

public class PubnativeAdapter extends AdAdapter {

    private AdView adView;
    private Activity activity;
    private final String networkName = "Pubnative";
    private final String TAG = PubnativeAdapter.class.getSimpleName();
    /**
     * Set at construction; a failure logs the time elapsed since then, not since requestAd().
     */
    private long startTime;
    private PubnativeRequest request;

    //BANNER
    private final String defaultAdUnitId = "YOUR_PUBNATIVE_APP_TOKEN";

    /**
     * The profile's ad unit id, or defaultAdUnitId when the profile's id is null or empty.
     */
    private String adUnitId = null;
    private long failTime = 0;
    private PubnativeAdModel adModel;
    /**
     * Stays null until the first render finishes, so getAdView() returns null before that.
     */
    private RelativeLayout adContainer;
    private PubnativeAd pubnativeAd;
    private String adSize;
    /**
     * Only destroy() takes this lock.
     */
    private final Object lock = new Object();

    @Override
    public final void requestAd() {

        // Only the first ad of a successful response is used. An empty or null list calls
        // next() without refreshAdView().
        request.start(activity, new PubnativeRequest.Listener() {
            @Override
            public void onPubnativeRequestSuccess(PubnativeRequest request, List<PubnativeAdModel> ads) {
                AppLog.info(TAG, "onReceiveAd Finished" + Thread.currentThread());
                AppLog.debug(TAG, "onReceiveAd ads size = " +  (ads == null ? 0 : ads.size()));

                if(ads != null && !ads.isEmpty()){
                    // Any further ads in the list are ignored.
                    adModel = ads.get(0);
                    
                    pubnativeAd.render(adModel, new OnPubnativeCallback() {
                        @Override 
                        public void onRendered() {
                            AppLog.info(TAG, "Pubnative onRendererFinished");
                            // Assigned before refreshAdView() so getAdView() already returns the
                            // rendered view when AdView refreshes.
                            adContainer = pubnativeAd;
                            loaded = true;
                            adView.refreshAdView();

                            // Tracking starts only after the view is shown; the listener methods
                            // are empty, so impressions and clicks are not reported back to this
                            // adapter.
                            adModel.startTracking(adContainer, new PubnativeAdModel.Listener() {
                                @Override
                                public void onPubnativeAdModelImpression(PubnativeAdModel ad, View view) {
                                }

                                @Override
                                public void onPubnativeAdModelClick(PubnativeAdModel ad, View view) {
                                }

                                @Override
                                public void onPubnativeAdModelOpenOffer(PubnativeAdModel ad) {
                                }
                            });
                        }
                    });
                } else if (!loaded) {
                    // Setting loaded before next() means a later callback from this adapter cannot
                    // advance AdView a second time.
                    loaded = true;
                    adView.next();
                }
            }

            @Override
            public void onPubnativeRequestFailed(PubnativeRequest request, Exception error) {
                AppLog.info(TAG, "onFailedToReceiveAd exception = " + error.getMessage());
                // Worked example: constructed at 1000 ms and failing at 3500 ms logs 2500 ms.
                failTime = System.currentTimeMillis();
                adView.printTime("Failed - " + networkName, failTime-startTime);

                if (!loaded) {
                    loaded = true;
                    adView.next();
                }
            }
        });
    }

    @Override
    public final void destroy() {
        AppLog.debug(TAG, "willDestroy  " + Thread.currentThread());
        synchronized (lock) {
            // adModel is null when no ad was ever received, so there is no tracking to stop.
            if (adModel != null) {
                adModel.stopTracking();
            }
        }
    }

    public PubnativeAdapter(AdView adView) {
        this.adView = adView;
        this.adView = adView;
        activity = adView.getActivity();
        startTime = System.currentTimeMillis();
        
        // adConfig is a field inherited from AdAdapter.
        adConfig = AppConfig.getInstance(activity.getApplicationContext()).adConfig;
        adSize = adView.getCurrent().adSize;
        AppLog.debug("PubnativeSize", "size = " + adSize);

        AppLog.debug(TAG, "Controller get adunit id = " +  adView.getCurrent().adUnitId);
        if(!TextUtils.isEmpty(adView.getCurrent().adUnitId)){
            adUnitId = adView.getCurrent().adUnitId;
        }else{
            adUnitId = defaultAdUnitId;
        }
        AppLog.debug(TAG, "ADUnit id = " + adUnitId);
        
        pubnativeAd = new PubnativeAd(activity);
        request = new PubnativeRequest();
        // The token goes in first, then every extra except "adsize" is added as a request
        // parameter; the size is read separately into adSize.
        request.setParameter("apptoken", adUnitId);
        Map<String, String> adExtras = adView.getCurrent().extras;
        // The profile's extras map must be non-null, as its key set is read directly.
        for (String key : adExtras.keySet()) {
            if(!key.equals("adsize"))
                request.setParameter(key, adExtras.get(key));
        }

    }

    @Override
    public final ViewGroup getAdView() {
        return adContainer;
    }
}
