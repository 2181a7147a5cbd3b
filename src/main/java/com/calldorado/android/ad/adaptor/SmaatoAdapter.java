/*
 * Wraps a Smaato BannerView as an AdAdapter for AdView. The constructor reads the adspace id,
 * publisher id and size name from AdView's current profile, configures the banner and registers
 * its listeners; when either id is not a number it calls adView.next() and returns before any of
 * that setup. requestAd() sets gender targeting, starts an asynchronous banner load and puts the
 * banner in a FrameLayout sized from the ad dimension, which getAdView() returns. The receive
 * listener sends AdView to the next network on an error and asks it to refresh after the first
 * success; closing the landing page starts another request.
 */
package com.calldorado.android.ad.adaptor;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import core.AppConfig;
import core.AppLog;

import com.calldorado.android.ad.AdView;
import com.smaato.soma.AdDimension;
import com.smaato.soma.AdDownloaderInterface;
import com.smaato.soma.AdListenerInterface;
import com.smaato.soma.BannerStateListener;
import com.smaato.soma.BannerView;
import com.smaato.soma.ReceivedBannerInterface;
import com.smaato.soma.bannerutilities.constant.BannerStatus;
import com.smaato.soma.exception.AdReceiveFailed;
import com.smaato.soma.exception.ClosingLandingPageFailed;
import com.smaato.soma.internal.requests.settings.UserSettings;

public class SmaatoAdapter extends AdAdapter {
    private final String TAG = SmaatoAdapter.class.getSimpleName();
    private Activity activity;

    private BannerView banner;
    private FrameLayout adLayout; //wraps the BannerView, returned by getAdView
    private AdView adView;
    private boolean active = true;
    private AdView adViewRef;
    AppConfig adHelper;
    /**
     * Held by the constructor's setup, requestAd() and getAdView().
     */
    private final Object lock = new Object();
    /**
     * True until the first successful ad; after that, errors call next() without the loaded guard
     * and successes no longer call refreshAdView().
     */
    private boolean firstLoad = true;


    public SmaatoAdapter(AdView adView) {
        //Set up basic information
        this.adView = adView;
        activity = adView.getActivity();
        adViewRef = adView;
        adHelper = AppConfig.getInstance(activity.getApplicationContext());

        //Skip setup without an activity
        if (activity != null) {
            synchronized (lock) {
                this.banner = new BannerView(activity);

                String adUnitId = adView.getCurrent().adUnitId;
                String publisherId = adView.getCurrent().applicationId;

                AppLog.debug(TAG,"AdUnitId: " + adUnitId+",      publisherId: "+publisherId);

                long adSpaceLong;
                long pubIdLong;

                // Both ids must parse as decimal longs; a value such as "abc", or a null id,
                // throws and sends AdView to the next network.
                try {
                    adSpaceLong = Long.parseLong(adUnitId);
                    pubIdLong = Long.parseLong(publisherId);
                } catch (Exception e) {
                    AppLog.debug(TAG,"AdUnitId: " + adUnitId+",      publisherId: "+publisherId);
                    adView.next();
                    // Returning here leaves the banner without ids, size or listeners.
                    return;
                }
                banner.getAdSettings().setAdspaceId(adSpaceLong);
                banner.getAdSettings().setPublisherId(pubIdLong);

                String bannerSize = adView.getCurrent().adSize;

                // Switching on a null String throws NullPointerException, so null or empty becomes
                // " ", which matches no case and takes the MEDIUMRECTANGLE default.
                if (bannerSize == null || bannerSize.length() == 0) {
                    bannerSize = " ";
                }
                // Names must match exactly, case included; "mediumrectangle", for example, takes
                // the default.
                switch (bannerSize) {
                    case "NOT_SET":
                        banner.getAdSettings().setAdDimension(AdDimension.NOT_SET);
                        break;
                    case "DEFAULT":
                        banner.getAdSettings().setAdDimension(AdDimension.DEFAULT);
                        break;
                    case "MEDIUMRECTANGLE":
                        banner.getAdSettings().setAdDimension(AdDimension.MEDIUMRECTANGLE);
                        break;
                    case "WIDESKYSCRAPER":
                        banner.getAdSettings().setAdDimension(AdDimension.WIDESKYSCRAPER);
                        break;
                    case "INTERSTITIAL_PORTRAIT":
                        banner.getAdSettings().setAdDimension(AdDimension.INTERSTITIAL_PORTRAIT);
                        break;
                    case "INTERSTITIAL_LANDSCAPE":
                        banner.getAdSettings().setAdDimension(AdDimension.INTERSTITIAL_LANDSCAPE);
                        break;
                    case "LEADERBOARD":
                        banner.getAdSettings().setAdDimension(AdDimension.LEADERBOARD);
                        break;
                    case "SKYSCRAPER":
                        banner.getAdSettings().setAdDimension(AdDimension.SKYSCRAPER);
                        break;
                    default:	//If nothing matches, fall back to MEDIUMRECTANGLE
                        banner.getAdSettings().setAdDimension(AdDimension.MEDIUMRECTANGLE);
                }


                banner.setBackgroundColor(Color.TRANSPARENT);
                banner.setScalingEnabled(false);
                // With auto reload off, a new banner is loaded only through requestAd().
                banner.setAutoReloadEnabled(false);

                this.banner.addAdListener(new AdListenerInterface() {
                    @Override
                    public void onReceiveAd(AdDownloaderInterface c, ReceivedBannerInterface sce)
                            throws AdReceiveFailed {
                        //first time we are loading an ad
                        if(firstLoad) {
                            // An error on the first load goes to the next network once, guarded by
                            // loaded.
                            if (sce.getStatus() == BannerStatus.ERROR) {
                                AppLog.debug(TAG, "failed to load Smaato banner -  banner.getErrorCode() = " + sce.getErrorCode());
                                if (!loaded) {
                                    loaded = true;
                                    adView.next();
                                }
                            }
                            else {
                                AppLog.debug(TAG, "onReceiveAd  " + Thread.currentThread());
                                loaded = true;
                                //later callbacks go to the branch below
                                firstLoad = false;
                                // The first success is the only one that asks AdView to refresh.
                                adView.refreshAdView();
                            }

                        }
                        //a further ad arrived after the first one
                        else {
                            // Errors after the first success always call next(), without checking
                            // loaded.
                            if (sce.getStatus() == BannerStatus.ERROR) {
                                AppLog.debug(TAG, "failed to load Smaato banner, second run-  banner.getErrorCode() = " + sce.getErrorCode());
                                loaded = true;
                                adView.next();
                            }
                            else {
                                AppLog.debug(TAG, "onReceiveAd, loaded second ad" + Thread.currentThread());
                                loaded = true;
                            }
                        }

                    }
                });

                //Landing page open/close events
                this.banner.setBannerStateListener(new BannerStateListener() {
                    @Override
                    public void onWillOpenLandingPage() {
                        AppLog.debug(TAG, "onPresentScreen" + Thread.currentThread());

                        // Both click hooks get the banner's context.
                        SmaatoAdapter.trackClick(banner.getContext(), "Smaato", "???");
                        SmaatoAdapter.this.onAdClicked(banner.getContext());
                    }

                    @Override
                    public void onWillCloseLandingPage() throws ClosingLandingPageFailed {
                        AppLog.debug(TAG, "onDismissScreen" + Thread.currentThread());
                        // Closing the landing page starts a fresh load into the same banner.
                        requestAd();
                    }
                });
            }
        }
    }


    @Override
    public final void requestAd() {
        AppLog.debug(TAG, "requestAd  " + Thread.currentThread());

        synchronized (lock) {
            //User details for targeting
            if (adHelper.userData != null && adHelper.userData.getProfile() != null) {
                String gender = adHelper.userData.getProfile().gender;
                if (gender != null && !gender.isEmpty()) {
                    if (gender.equals("male"))
                    {
                        banner.getUserSettings().setUserGender(UserSettings.Gender.MALE);
                    } else if (gender.equals("female")) {
                        banner.getUserSettings().setUserGender(UserSettings.Gender.FEMALE);
                    }
                }
            }


            AppConfig.getInstance(activity);
            //enable location updates
            banner.setLocationUpdateEnabled(true);

            try {
                // Returns before the ad arrives; the outcome comes through the receive listener.
                banner.asyncLoadNewBanner();

                // The ad settings give the size in dp, and the layout size is that times the
                // system density; a width of 300 at density 2.0 gives 600 px.
                int bannerHeight = banner.getAdSettings().getAdDimensionHeight();
                int bannerWidth = banner.getAdSettings().getAdDimensionWidth();

                AppLog.debug(TAG,"bannerHeight = " + bannerHeight +",     bannerWidth = " + bannerWidth);
                //We create a frame layout based on the dimensions from the ad settings
                FrameLayout.LayoutParams adParam = new FrameLayout.LayoutParams((int) (bannerWidth*Resources.getSystem().getDisplayMetrics().density),
                        (int) (bannerHeight*Resources.getSystem().getDisplayMetrics().density));

                //Add views together
                if (adLayout == null) {
                    adLayout = new FrameLayout(activity);
                }
                adLayout.setLayoutParams(adParam);
                if (banner.getParent() == null) {
                    adLayout.addView(banner);
                }

            } catch (Exception e) {
                // Errors here are only logged; AdView is not sent to the next network.
                AppLog.debug(TAG,"Exception thrown when loading Smaato banner    stacktrace: " + e.getMessage());
            }

        }
    }

    @Override
    public final ViewGroup getAdView() {
        AppLog.debug(TAG, "getAdView  " + Thread.currentThread());
        synchronized (lock) {
            // Returns null if requestAd() has never reached the point where the layout is created.
            banner.setVisibility(View.VISIBLE);
            return adLayout;
        }
    }

    @Override
    public final void destroy() {
        if (banner != null) {
            banner.destroy();
        }
    }

}
