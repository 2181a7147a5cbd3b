/*
 * Loads one InMobi native ad for an AdRequest and reports the outcome to that request. The
 * constructor starts the SDK with the publisher id, turns on debug logging, and creates the native
 * loader from the request's unit id. On success the JSON content is parsed into a card view, the
 * view is bound to the ad, and the request is told it loaded. A load failure, or JSON the parser
 * cannot read, is reported as onAdFailed.
 */
package com.calldorado.android.ad.adaptor;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import core.AdLoader;
import core.AdRequest;
import core.InMobiInfoParser;
import core.Logger;

import com.calldorado.android.ad.adaptor.model.InMobiInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;
import com.inmobi.sdk.InMobiSdk;

public class InMobiNativeLoader extends AdLoader
{
    final String tag = InMobiNativeLoader.class.getSimpleName();
    AdRequest adRequest;
    private RelativeLayout nativeAdView;
    private InMobiNative nativeLoader;

    private InMobiInfo info;

    private final Object lock = new Object();

    /**
     * The listener is a field initializer, so it already exists when the constructor passes it to
     * InMobiNative.
     */
    InMobiNative.NativeAdListener listener = new InMobiNative.NativeAdListener()
    {
        @Override
        public void onAdLoadFailed(InMobiNative ad,
                                   InMobiAdRequestStatus error)
        {
            Logger.debug(tag, "onFailedToReceiveAd  " + Thread.currentThread());
            Logger.info(tag, "onFailedToReceiveAd error = " + error.getMessage());
            // Every failure callback is passed on; unlike InMobiLoaderListener, there is no loaded
            // flag that stops a second report.
            adRequest.onAdFailed();
        }

        @Override
        public void onAdLoadSucceeded(InMobiNative nativeAd)
        {
            Logger.info(tag, "onReceiveAd  " + Thread.currentThread());
            String json = (String) (nativeAd.getAdContent());
            info = InMobiInfoParser.parse(json);
			if (info == null)
			{
				adRequest.onAdFailed();
				return;
			}
			info.inMobiNativeAd = nativeAd;
			// The card uses the request's context, which it also uses to open the landing page.
			InMobiNativeAd ad = new InMobiNativeAd(adRequest.context);

            ad.populate(info);
            nativeAdView = ad;
			// The populated card is bound to this native ad through the SDK before the request
			// hears of the success.
			InMobiNative.bind(nativeAdView, nativeAd);
            Logger.debug(tag, "InMobi Info: " + info.toString());
            // nativeAdView is set before onAdLoaded, so getAdView returns the new card when the
            // request asks for it.
            adRequest.onAdLoaded();
        }

        @Override
        public void onAdDismissed(InMobiNative d)
        {

        }

        @Override
        public void onAdDisplayed(InMobiNative d)
        {

        }

        @Override
        public void onUserLeftApplication(InMobiNative d)
        {

        }

    };

    public InMobiNativeLoader(AdRequest adRequest)
    {

        // Both InMobiSdk calls run before the loader is created.
        InMobiSdk.init(adRequest.context, adRequest.adConfig.publisherId);

        InMobiSdk.setLogLevel(InMobiSdk.LogLevel.DEBUG);

        String adUnitId = adRequest.adConfig.adUnitId;
        Logger.debug(tag, "Publisher id: " + adRequest.adConfig.publisherId);
        Logger.debug(tag, "ADUnit id: " + adRequest.adConfig.adUnitId);
        this.adRequest = adRequest;
        // The banner list is taken from the request.
        banners = adRequest.banners;

        nativeLoader = new InMobiNative(Long.parseLong(adUnitId, 10), listener);
    }

    @Override
    public void requestAd(AdRequest adRequest)
    {

        // The adRequest argument is not used; callbacks always go to the request given to the
        // constructor.
        synchronized (lock)
        {
            nativeLoader.load();
        }
    }


    @Override
    public ViewGroup getAdView()
    {
        // Returns null until a load has succeeded.
        return nativeAdView;
    }
}
