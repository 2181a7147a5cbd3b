/*
 * Wraps one InMobi banner in a fixed 320x50 dp container for the surrounding AdView. The
 * constructor reads the unit id and size from the AdView's current entry, creates the container,
 * and creates the banner with a listener. requestAd places the banner in the container and starts
 * the load. A successful load makes the AdView refresh; a failed one makes it move on with next().
 * The banner is built, placed and handed out under one lock.
 */
package com.calldorado.android.ad.adaptor;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import core.ClientConfig;
import core.DimensionUtils;
import core.Logger;

import com.calldorado.android.ad.AdView;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;

@SuppressWarnings ("unused")
public class InMobiAdapter extends AdAdapter
{

    private final String tag = InMobiAdapter.class.getSimpleName();
    private long startTime = 0;

    private AdView adView;
    private Activity activity;
    private String adUnitId;
    private String adSize;

    private RelativeLayout adContainer;
    private InMobiBanner inMobiBanner;
    private final Object lock = new Object();

    public InMobiAdapter(final AdView adView)
    {
        this.adView = adView;
        activity = this.adView.getActivity();
        banners = ClientConfig.getInstance(activity.getApplicationContext()).banners;

		if (adUnitId == null)
		{
			adUnitId = this.adView.getCurrent().adUnitId;
            // Long.parseLong throws NumberFormatException unless the unit id is a decimal number,
            // so a bad id fails here, before the banner is created.
            Logger.debug(tag, "adunit id = " + adUnitId + " : the long one = " + Long.parseLong(adUnitId, 10));
        }

        adSize = this.adView.getCurrent().adSize;

        this.adContainer = new RelativeLayout(activity);

        // The container has a fixed size of 320x50 dp, whatever adSize says; on a screen with
        // density 2 that is 640x100 px.
        adContainer.setLayoutParams(new RelativeLayout.LayoutParams(DimensionUtils.dpToPx(320, activity), DimensionUtils.dpToPx(50, activity)));

        synchronized (lock)
        {

            inMobiBanner = new InMobiBanner(activity, Long.parseLong(adUnitId, 10));
            // With auto refresh off, the banner only loads when requestAd calls load().
            inMobiBanner.setEnableAutoRefresh(false);
            inMobiBanner.setAnimationType(InMobiBanner.AnimationType.ROTATE_HORIZONTAL_AXIS);

            inMobiBanner.setListener(new InMobiBanner.BannerAdListener()
            {

                @Override
                public void onAdLoadSucceeded()
                {
                    Logger.info(tag, "onReceiveAd  " + Thread.currentThread());
                    // The AdView is asked to refresh after a load; it picks up the container
                    // through getAdView().
                    adView.refreshAdView();
                }

                @Override
                public void onAdLoadFailed(InMobiAdRequestStatus error)
                {
                    Logger.debug(tag, "onFailedToReceiveAd  " + Thread.currentThread());
                    Logger.info(tag, "onFailedToReceiveAd error = " + error.getMessage());
                    // On failure, control goes back to the AdView, which moves on with next().
                    adView.next();
                }
            });
        }
    }

    @Override
    public void requestAd()
    {
        Logger.debug(tag, "requestAd  " + Thread.currentThread());
        synchronized (lock)
        {
        	int width = 320;
    		int height = 50;
    		int adWidth = DimensionUtils.dpToPx(adSize.equals("MEDIUM_RECTANGLE") ? 300 : width, activity);
            int adHeight = DimensionUtils.dpToPx(adSize.equals("MEDIUM_RECTANGLE") ? 250 : height, activity);

            // The banner itself is always placed at 320x50 dp, at the bottom and centred in the
            // container.
            RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(
    				DimensionUtils.dpToPx(320, activity),
    				DimensionUtils.dpToPx(50, activity));
    		bannerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    		bannerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

            // The banner is added to the container on every call, so requestAd can run only once
            // per adapter: Android throws IllegalStateException when it adds a view that already
            // has a parent.
            adContainer.addView(inMobiBanner, bannerParams);
    		inMobiBanner.load();
        }
    }

    @Override
    public void destroy()
    {

    }

    @SuppressWarnings ("deprecation")
    @Override
    public ViewGroup getAdView()
    {
        synchronized (lock)
        {
            // Before requestAd runs, the container is still empty.
            return adContainer;
        }
    }
}
