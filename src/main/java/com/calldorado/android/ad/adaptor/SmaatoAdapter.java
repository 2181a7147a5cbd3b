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
import com.smaato.soma.BannerView;
import com.smaato.soma.a.a.a_2;
import com.smaato.soma.b_2;
import com.smaato.soma.c.ab;
import com.smaato.soma.c_2;
import com.smaato.soma.d_2;
import com.smaato.soma.h_2;
import com.smaato.soma.internal.d.b.d;
import com.smaato.soma.r;

/**
 * Shows a Smaato BannerView inside a FrameLayout sized from the banner's ad settings.
 */
public class SmaatoAdapter extends AdAdapter {
    private final String TAG = SmaatoAdapter.class.getSimpleName();
    private Activity activity;

    private BannerView banner;
    private FrameLayout adLayout; //wraps the BannerView, returned by getAdView
    private AdView adView;
    private boolean active = true;
    private AdView adViewRef;
    AppConfig adHelper;
    private final Object lock = new Object();
    private boolean firstLoad = true;


    public SmaatoAdapter(AdView adView) {
        //Set up basic information
        this.adView = adView;
        activity = adView.getActivity();
        adViewRef = adView;
        adHelper = AppConfig.getInstance(activity.getApplicationContext());

        //Skip setup without an activity
        if (activity != null) {
            // The lock serialises banner setup with requestAd() and getAdView().
            synchronized (lock) {
                this.banner = new BannerView(activity);

                String adUnitId = adView.getCurrent().adUnitId;
                String publisherId = adView.getCurrent().publisherId;

                AppLog.debug(TAG,"AdUnitId: " + adUnitId+",      publisherId: "+publisherId);

                long adSpaceLong;
                long pubIdLong;

                // Both ids must parse as decimal longs. A null or non-numeric value passes control
                // to the next network and skips the rest of the setup.
                try {
                    adSpaceLong = Long.parseLong(adUnitId);
                    pubIdLong = Long.parseLong(publisherId);
                } catch (Exception e) {
                    AppLog.debug(TAG,"AdUnitId: " + adUnitId+",      publisherId: "+publisherId);
                    adView.next();
                    return;
                }
                banner.getAdSettings().g = adSpaceLong;
                banner.getAdSettings().f = pubIdLong;

                String bannerSize = adView.getCurrent().adSize;

                // A switch on a null String throws NullPointerException. Null or empty sizes
                // become " ", which matches no case and falls to the default.
                if (bannerSize == null || bannerSize.length() == 0) {
                    bannerSize = " ";
                }
                // Matching is exact and case-sensitive; any other name gets MEDIUMRECTANGLE.
                switch (bannerSize) {
                    case "NOT_SET":
                        banner.getAdSettings().c = b_2.NOT_SET;
                        break;
                    case "DEFAULT":
                        banner.getAdSettings().c = b_2.DEFAULT;
                        break;
                    case "MEDIUMRECTANGLE":
                        banner.getAdSettings().c = b_2.MEDIUMRECTANGLE;
                        break;
                    case "WIDESKYSCRAPER":
                        banner.getAdSettings().c = b_2.WIDESKYSCRAPER;
                        break;
                    case "INTERSTITIAL_PORTRAIT":
                        banner.getAdSettings().c = b_2.INTERSTITIAL_PORTRAIT;
                        break;
                    case "INTERSTITIAL_LANDSCAPE":
                        banner.getAdSettings().c = b_2.INTERSTITIAL_LANDSCAPE;
                        break;
                    case "LEADERBOARD":
                        banner.getAdSettings().c = b_2.LEADERBOARD;
                        break;
                    case "SKYSCRAPER":
                        banner.getAdSettings().c = b_2.SKYSCRAPER;
                        break;
                    default:	//If nothing matches, fall back to MEDIUMRECTANGLE
                        banner.getAdSettings().c = b_2.MEDIUMRECTANGLE;
                }


                banner.setBackgroundColor(Color.TRANSPARENT);
                banner.setScalingEnabled(false);
                // With auto reload off, further ads come only from calls to requestAd(), such as
                // after the landing page is dismissed.
                banner.setAutoReloadEnabled(false);

                this.banner.a(new d_2() {
                    @Override
                    public void a(c_2 c, r sce)
                            throws com.smaato.soma.c.b_2 {
                        //first time we are loading an ad
                        if(firstLoad) {
                            // On the first load, an ERROR result moves to the next network only if
                            // nothing was loaded yet.
                            if (sce.a() == a_2.ERROR) {
                                AppLog.debug(TAG, "failed to load Smaato banner -  banner.getErrorCode() = " + sce.l());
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
                                adView.refreshAdView();
                            }

                        }
                        //a further ad arrived after the first one
                        else {
                            // After a first success, an ERROR result still moves to the next
                            // network, without the loaded check.
                            if (sce.a() == a_2.ERROR) {
                                AppLog.debug(TAG, "failed to load Smaato banner, second run-  banner.getErrorCode() = " + sce.l());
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
                this.banner.setBannerStateListener(new h_2() {
                    @Override
                    public void a() {
                        AppLog.debug(TAG, "onPresentScreen" + Thread.currentThread());

                        SmaatoAdapter.trackClick(banner.getContext(), "Smaato", "???");
                        SmaatoAdapter.this.onAdClicked(banner.getContext());
                    }

                    @Override
                    public void b() throws ab {
                        AppLog.debug(TAG, "onDismissScreen" + Thread.currentThread());
                        // A fresh ad is requested each time the landing page is dismissed.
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
                        banner.getUserSettings().a(d.a_2.MALE);
                    } else if (gender.equals("female")) {
                        banner.getUserSettings().a(d.a_2.FEMALE);
                    }
                }
            }


            AppConfig.getInstance(activity);
            //enable location updates
            banner.setLocationUpdateEnabled(true);

            try {
                banner.e();

                int bannerHeight = banner.getAdSettings().b();
                int bannerWidth = banner.getAdSettings().a();

                AppLog.debug(TAG,"bannerHeight = " + bannerHeight +",     bannerWidth = " + bannerWidth);
                //We create a frame layout based on the dimensions from the ad settings
                FrameLayout.LayoutParams adParam = new FrameLayout.LayoutParams((int) (bannerWidth*Resources.getSystem().getDisplayMetrics().density),
                        (int) (bannerHeight*Resources.getSystem().getDisplayMetrics().density));

                //Add views together
                adLayout = new FrameLayout(activity);
                adLayout.setLayoutParams(adParam);
                adLayout.addView(banner);

            } catch (Exception e) {
                AppLog.debug(TAG,"Exception thrown when loading Smaato banner    stacktrace: " + e.getMessage());
            }

        }
    }

    @Override
    public final ViewGroup getAdView() {
        AppLog.debug(TAG, "getAdView  " + Thread.currentThread());
        // Returns null until requestAd() has built adLayout.
        synchronized (lock) {
            banner.setVisibility(View.VISIBLE);
            return adLayout;
        }
    }

    @Override
    public final void destroy() {
        if (banner != null) {
            banner.d();
        }
    }

}
