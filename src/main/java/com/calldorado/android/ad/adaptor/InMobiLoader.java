/*
 * Loads an InMobi banner when asked and hands out the container meant to hold it. The fields are
 * package-visible so that InMobiLoaderListener can read tag, banner and bannerContainer and add
 * the banner to the container once it has loaded.
 */
package com.calldorado.android.ad.adaptor;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import core.AdLoader;
import core.AdRequest;
import core.Logger;

import com.inmobi.ads.InMobiBanner;

public class InMobiLoader extends AdLoader {
    String tag;
    InMobiBanner banner;
    RelativeLayout bannerContainer;

    private final Object lock = new Object();

    @Override
    public void requestAd(final AdRequest adRequest) {
        Logger.debug(tag, "requestAd  " + Thread.currentThread());

        synchronized (lock) {
            // The result does not come back here; it arrives through the banner's listener.
            banner.load();
        }
    }

    @Override
    public ViewGroup getAdView() {
        Logger.debug(tag, "getAdView  " + Thread.currentThread());

        synchronized (lock) {
            return bannerContainer;
        }
    }


}
