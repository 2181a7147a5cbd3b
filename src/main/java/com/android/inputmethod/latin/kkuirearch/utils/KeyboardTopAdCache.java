/*
 * Keeps one shared native ad loader and the last native ad it delivered, replacing and destroying
 * older ones as new ones arrive. requestAd builds a loader with this object as its listener and
 * swaps it in, destroying the previous loader; onNativeLoad then stores the ad, and clear tears
 * both down. Both slots are AtomicReferences, so each swap hands exactly one caller the old value
 * to destroy.
 */
package com.android.inputmethod.latin.kkuirearch.utils;

import android.content.Context;
import android.util.Log;

import com.android.inputmethod.latin.utils.ValueHolder;
import com.brinefen.keyboard.R;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubNativeAd;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;

import java.util.concurrent.atomic.AtomicReference;

public class KeyboardTopAdCache implements MoPubNative.MoPubNativeNetworkListener {
    /**
     * Holds a ValueHolder rather than the ad directly; null means no ad has been stored since
     * creation or the last clear.
     */
    public AtomicReference<ValueHolder<NativeAd>> nativeAdRef = new AtomicReference<>();
    private AtomicReference<MoPubNative> nativeLoaderRef = new AtomicReference<>();
    private static KeyboardTopAdCache instance = null;

    private KeyboardTopAdCache() {
    }

    public static KeyboardTopAdCache getInstance() {
        synchronized (KeyboardTopAdCache.class) {
            if (instance == null) {
                instance = new KeyboardTopAdCache();
            }
        }

        return instance;
    }

    /**
     * Returns this so a caller can chain further calls; a failed load is only logged and leaves
     * any stored ad in place.
     */
    public final KeyboardTopAdCache requestAd(Context context) {
        MoPubNative ml = (new MoPubNativeAd.Builder()).withActivity(context).withAdId(context.getResources()
                .getString(R.string.keyboard_top_mopub_native_ad_id)).nativeRender(R.layout.keyboard_top_ads_layout, 0, R.id.ad_icon, R.id.ad_title,
                R.id.ad_desc, R.id.ad_action, R.id.ad_choice)
                .networkListener(this).build();
        MoPubNative nl = this.nativeLoaderRef.getAndSet(ml);
        if (nl != null) {
            nl.destroy();
        }

        return this;
    }

    /**
     * Resets both slots to null so a later requestAd starts from nothing.
     */
    public final void clear() {
        MoPubNative nl = this.nativeLoaderRef.getAndSet(null);
        if (nl != null) {
            nl.destroy();
        }

        ValueHolder<NativeAd> adHolder = this.nativeAdRef.getAndSet(null);
        if (adHolder != null && adHolder.value != null) {
            adHolder.value.destroy();
        }

    }

    private void storeAd(NativeAd nativeAd) {
        ValueHolder<NativeAd> old = this.nativeAdRef.getAndSet(new ValueHolder<>(nativeAd));
        // The identity check keeps storing the same ad again from destroying the ad that was just
        // stored.
        if (old != null && old.value != null && old.value != nativeAd) {
            old.value.destroy();
        }
    }

    @Override
    public void onNativeLoad(NativeAd nativeAd) {
        this.storeAd(nativeAd);
        this.storeAd(nativeAd);
    }

    @Override
    public void onNativeFail(NativeErrorCode errorCode) {
        Log.d("KeyboardTopAdCache", "onNativeFail()-->" + errorCode.toString());
    }
}
