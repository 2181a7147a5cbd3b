/*
 * Loads one InMobi native ad for the surrounding AdView and turns it into an InMobiNativeAd card.
 * The constructor starts the InMobi SDK with the current application id and creates the native
 * loader with the listener. requestAd starts a load. On success the JSON content is parsed, the
 * card is built and the AdView is told to refresh. A load failure, or JSON the parser cannot read,
 * sends the AdView on to its next ad.
 */
package com.calldorado.android.ad.adaptor;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import core.InMobiInfoParser;
import core.Logger;

import com.calldorado.android.ad.AdView;
import com.calldorado.android.ad.adaptor.model.InMobiInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;
import com.inmobi.sdk.InMobiSdk;

@SuppressWarnings ("unused")
public class InMobiNativeAdapter extends AdAdapter
{

    private final String tag = InMobiNativeAdapter.class.getSimpleName();

    private long lastLoadTime = 0;
    private RelativeLayout nativeAdView;
    private InMobiInfo info;
    private AdView adView;
    private Activity activity;
    private String adUnitId;
    private InMobiNative nativeLoader;
    private final Object lock = new Object();

    // Field initializers run before the constructor body, so the listener already exists when it
    // is passed to the InMobiNative below.
    InMobiNative.NativeAdListener listener = new InMobiNative.NativeAdListener()
    {
        @Override
        public void onAdLoadFailed(InMobiNative nativeAd,
                                   InMobiAdRequestStatus BaseAdListener)
        {
            Logger.error(tag, "Banner ad failed to load with error: " +
                    BaseAdListener.getMessage());
            // A failed load sends the AdView on with next(); no view is stored.
            adView.next();

        }


        @Override
        public void onAdLoadSucceeded(InMobiNative nativeAd)
        {
            Logger.info(tag, "onReceiveAd  " + Thread.currentThread());

            // The value from nativeAd.getAdContent() must be a String, or the cast throws ClassCastException.
            String json = (String) (nativeAd.getAdContent());
            info = InMobiInfoParser.parse(json);
			// The parser can return null; that counts as a failed load. Otherwise the ad is
			// attached, which the card's click listener uses later.
			if (info == null)
			{
				adView.next();
				return;
			}
			info.inMobiNativeAd = nativeAd;
            // The card is built with the activity from the AdView and keeps that activity for its
            // click intent.
            InMobiNativeAd ad = new InMobiNativeAd(activity);

            ad.populate(info);
            nativeAdView = ad;
            // nativeAdView is set before the refresh, so getAdView already returns the new card
            // when the AdView asks for it.
            adView.refreshAdView();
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

    public InMobiNativeAdapter(final AdView adView)
    {
        this.adView = adView;
        this.adView = adView;
        activity = adView.getActivity();

        // The SDK is started before any InMobiNative is created.
        InMobiSdk.init(activity, adView.getCurrent().applicationId);

        if (adUnitId == null)
        {
            adUnitId = adView.getCurrent().adUnitId;
        }

        // Long.parseLong throws NumberFormatException unless the unit id is a decimal number.
        nativeLoader = new InMobiNative(Long.parseLong(adUnitId, 10), listener);
    }

    @Override
    public void requestAd()
    {
        // Each call starts a new load, and its result comes back through the listener.
        nativeLoader.load();
    }

    @Override
    public void destroy()
    {

    }

    @Override
    public ViewGroup getAdView()
    {
        // Returns null until a load has succeeded.
        return nativeAdView;
    }
}
