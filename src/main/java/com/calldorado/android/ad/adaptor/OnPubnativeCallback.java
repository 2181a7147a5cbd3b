package com.calldorado.android.ad.adaptor;

/**
 * Told by PubnativeAd.render once the ad's views are built and filled.
 */
public interface OnPubnativeCallback {
    void onRendered();
}
