/*
 * Listens to one InMobi banner load for an InMobiLoader and reports the outcome to the AdRequest
 * that started it. On success it marks the loader loaded, tells the request, and puts the banner
 * into the loader's container at 320x50 dp. On failure it tells the request only if nothing has
 * been reported yet.
 */
package com.calldorado.android.ad.adaptor;

import android.widget.RelativeLayout;

import core.AdRequest;
import core.Logger;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;

final class InMobiLoaderListener implements InMobiBanner.BannerAdListener {
    AdRequest adRequest;
    InMobiLoader loader;

    public InMobiLoaderListener(InMobiLoader loader, AdRequest adRequest) {
        this.loader = loader;
        this.adRequest = adRequest;
    }

    @Override
    public void onAdLoadSucceeded(){
        Logger.info(this.loader.tag, "onReceiveAd  " + Thread.currentThread());
        // The flag is set before the request is told, so a failure callback that comes later is
        // ignored.
        this.loader.loaded = true;
        this.adRequest.onAdLoaded();
        // 320x50 dp, converted to pixels for this screen.
        float density = this.loader.bannerContainer.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: at density 1.5, 320*1.5+0.5
        // = 480.5 gives 480 and 50*1.5+0.5 = 75.5 gives 75.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (320 * density + 0.5f), (int) (50 * density + 0.5f));
        this.loader.bannerContainer.addView(this.loader.banner, layoutParams);
    }

    @Override
    public void onAdLoadFailed(InMobiAdRequestStatus error){
        Logger.debug(this.loader.tag, "onFailedToReceiveAd  " + Thread.currentThread());
        Logger.info(this.loader.tag, "onFailedToReceiveAd error = " + error.getMessage());
        // The loaded flag makes sure the request hears of at most one outcome: there is no failure
        // report after a success and no second failure report.
        if (!this.loader.loaded) {
            this.loader.loaded = true;
            this.adRequest.onAdFailed();
        }
    }
}
