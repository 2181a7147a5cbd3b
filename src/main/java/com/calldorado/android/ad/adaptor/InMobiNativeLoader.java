package com.calldorado.android.ad.adaptor;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import core.AdLoader;
import core.AdRequest;
import core.InMobiInfoParser;
import core.Logger;

import com.calldorado.android.ad.adaptor.model.InMobiInfo;
import com.inmobi.a.b_2;
import com.inmobi.a.d;
import com.inmobi.b.a_2;

/**
 * Native ad loader that reports to the AdRequest given at construction.
 */
public class InMobiNativeLoader extends AdLoader
{
    final String tag = InMobiNativeLoader.class.getSimpleName();
    AdRequest adRequest;
    private RelativeLayout nativeAdView;
    private d nativeLoader;

    private InMobiInfo info;

    private final Object lock = new Object();

    d.a_2 listener = new d.a_2()
    {
        @Override
        public void onAdLoadFailed(d ad,
                                   b_2 error)
        {
            Logger.debug(tag, "onFailedToReceiveAd  " + Thread.currentThread());
            Logger.info(tag, "onFailedToReceiveAd error = " + error.b);
            adRequest.onAdFailed();
        }

        @Override
        public void onAdLoadSucceeded(d nativeAd)
        {
            Logger.info(tag, "onReceiveAd  " + Thread.currentThread());
            String json = (String) (nativeAd.b());
            info = InMobiInfoParser.parse(json);
			if (info != null)
			{
				info.inMobiNativeAd = nativeAd;
			}
			// The card uses the request's context. Its click handler starts the browser with
			// NEW_TASK, so a non-Activity context works.
			InMobiNativeAd ad = new InMobiNativeAd(adRequest.context);

            ad.populate(info);
            nativeAdView = ad;
			// Runs only after populate, so the view passed here is already filled.
			d.a(nativeAdView, nativeAd);
            Logger.debug(tag, "InMobi Info: " + info.toString());
            // Called last, so getAdView() already returns the filled view when the request hears
            // of the load.
            adRequest.onAdLoaded();
        }

        @Override
        public void onAdDismissed(d d)
        {

        }

        @Override
        public void onAdDisplayed(d d)
        {

        }

        @Override
        public void onUserLeftApplication(d d)
        {

        }

    };

    public InMobiNativeLoader(AdRequest adRequest)
    {

        // Both a_2 calls run before the loader is created.
        a_2.a(adRequest.context, adRequest.adConfig.publisherId);

        a_2.a(a_2.a_3.DEBUG);

        String adUnitId = adRequest.adConfig.adUnitId;
        Logger.debug(tag, "Publisher id: " + adRequest.adConfig.publisherId);
        Logger.debug(tag, "ADUnit id: " + adRequest.adConfig.adUnitId);
        this.adRequest = adRequest;
        banners = adRequest.banners;

        // The ad unit id must be a base-10 long, or NumberFormatException is thrown.
        nativeLoader = new d(Long.parseLong(adUnitId, 10), listener);
    }

    @Override
    public void requestAd(AdRequest adRequest)
    {

        // The argument is not used. Results go to the AdRequest from the constructor.
        synchronized (lock)
        {
            nativeLoader.a();
        }
    }


    @Override
    public ViewGroup getAdView()
    {
        // Null until onAdLoadSucceeded has run.
        return nativeAdView;
    }
}
