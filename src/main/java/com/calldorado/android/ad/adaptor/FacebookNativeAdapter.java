/*
 * Facebook native ad adapter. The constructor creates a NativeAd for the current source's unit id
 * along with a listener, and requestAd starts the load. On success the listener builds an image or
 * video layout, which getAdView then returns, marks the adapter loaded and asks AdView to refresh.
 * On the first error it asks AdView to move to the next source. Clicks are tracked and passed to
 * the inherited click handler.
 */
package com.calldorado.android.ad.adaptor;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import core.Logger;
import core.SdkCore;

import com.calldorado.android.ad.AdView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

public class FacebookNativeAdapter extends AdAdapter {
    private final String adapterName = "Facebook";
    private final String logTag = FacebookNativeAdapter.class.getSimpleName();

    private AdView adView;
    private NativeAd nativeAd;
    private Activity activity;
    private RelativeLayout adLayout;
    private String adSize;
    private long requestStartTime;
    private long loadEndTime = 0;

    /**
     * Serializes the creation, load and destroy of nativeAd.
     */
    private final Object lock = new Object();


    public FacebookNativeAdapter(final AdView adView) {

        this.adView = adView;
        activity = adView.getActivity();

        requestStartTime = System.currentTimeMillis();

        banners = SdkCore.getInstance(activity.getApplicationContext()).banners;

        String adUnitId = adView.getCurrent().adUnitId;
        Logger.log(logTag, "FacebookAdUnit id: " + adUnitId);

        adSize = adView.getCurrent().adSize;

        Logger.log("FacebookSize", "size = " + adSize);

        synchronized (lock) {
            nativeAd = new NativeAd(adView.getContext(), adUnitId);
            nativeAd.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    loadEndTime = System.currentTimeMillis();
                    adView.printTime("Failed - Facebook", loadEndTime - requestStartTime);
                    // AdView advances only if no load and no earlier error has set loaded, so this
                    // adapter moves it on at most once.
                    if (!loaded) {
                        loaded = true;
                        adView.next();
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    Logger.log(logTag, "onReceiveAd  " + Thread.currentThread());


                    // The current source's adSize is read again at load time: exactly IMAGE picks
                    // the cover-image layout, and any other value picks the MediaView layout.
                    if (adView.getCurrent().adSize.equals("IMAGE")) {
                        Logger.log("FACEBOOK", "IMAGE");
                        FacebookNativeAd facebookNativeAd = new FacebookNativeAd(adView.getContext());
                        facebookNativeAd.bind(nativeAd);
                        // adLayout is assigned only here, so getAdView returns null until an ad
                        // has loaded.
                        adLayout = facebookNativeAd;
                    } else {
                        Logger.log("FACEBOOK", "VIDEO");
                        FacebookNativeAdVideo facebookNativeAdVideo = new FacebookNativeAdVideo(adView.getContext());
                        facebookNativeAdVideo.bind(nativeAd);
                        adLayout = facebookNativeAdVideo;
                    }

                    loadEndTime = System.currentTimeMillis();
                    adView.printTime("Succes - Facebook", loadEndTime - requestStartTime);
                    loaded = true;
                    // The layout is in place before the refresh, so a getAdView call made during
                    // it returns the new view.
                    adView.refreshAdView();
                }

                @Override
                public void onAdClicked(Ad ad) {
                    trackClick(adView.getContext(), "Facebook", "???");

                    handleClick(adView.getContext());
                }
            });

        }

    }

    /**
     * Works only on a constructed adapter; the outcome arrives through the listener set up in the
     * constructor.
     */
    @Override
    public void requestAd() {
        synchronized (lock) {
            nativeAd.loadAd();
        }
    }

    @Override
    public ViewGroup getAdView() {
        return adLayout;
    }

    @Override
    public void destroy() {
        Logger.log("FB_ADAP", "Destroy");
        synchronized (lock) {
            nativeAd.destroy();
        }
    }
}
