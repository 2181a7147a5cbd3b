/*
 * Shows a spinner, builds a native ad loader that reports back to this activity, and arms an
 * 8-second timer. A loaded ad cancels the timer, is rendered into the container and replaces the
 * spinner. A failure, the timer or the close button finishes the screen. onDestroy cancels the
 * timer and destroys the loader and any ad.
 */
package com.android.inputmethod.latin.kkuirearch.utils;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.brinefen.keyboard.R;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubNativeAd;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;

/**
 * The "shuffle" screen opened from the keyboard: a spinner while the shuffle native ad loads,
 * then the ad. It closes when the ad fails or has not come within LOAD_TIMEOUT_MS.
 */
public class ShuffleLoadingActivity extends Activity implements MoPubNative.MoPubNativeNetworkListener {
    private static final long LOAD_TIMEOUT_MS = 8000;

    /**
     * Created with the activity on the main thread, so the timeout runs there and may call finish
     * directly.
     */
    private final Handler handler = new Handler();
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };
    private MoPubNative nativeLoader;
    private NativeAd nativeAd;
    private View progress;
    private ViewGroup adContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shuffle_loading);
        progress = findViewById(R.id.shuffle_loading_progress);
        adContainer = (ViewGroup) findViewById(R.id.shuffle_ad_container);
        findViewById(R.id.shuffle_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        nativeLoader = new MoPubNativeAd.Builder().withActivity(this)
                .withAdId(getString(R.string.shuffle_loading_mopub_ad_id))
                .nativeRender(R.layout.shuffle_loading_native_layout, R.id.theme_image, R.id.ad_icon,
                        R.id.ad_title, R.id.ad_desc, R.id.call_to_action, R.id.ad_choice)
                .networkListener(this).build();
        // Armed last; if neither callback arrives within 8000 ms the screen closes with no ad.
        handler.postDelayed(timeout, LOAD_TIMEOUT_MS);
    }

    @Override
    public void onNativeLoad(NativeAd ad) {
        // An ad that arrives after close or timeout is destroyed at once rather than shown on a
        // finishing screen.
        if (isFinishing()) {
            ad.destroy();
            return;
        }
        // Cancelled before showing, so the timer cannot close a screen that is already displaying
        // an ad.
        handler.removeCallbacks(timeout);
        nativeAd = ad;
        // The view is created, filled, prepared, and only then added, so it appears fully
        // rendered.
        View adView = ad.createAdView(this, adContainer);
        ad.renderAdView(adView);
        ad.prepare(adView);
        adContainer.addView(adView);
        progress.setVisibility(View.GONE);
    }

    @Override
    public void onNativeFail(NativeErrorCode errorCode) {
        // A failure closes the screen at once instead of waiting for the timeout.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Removes a pending timeout so it cannot run on a destroyed activity.
        handler.removeCallbacks(timeout);
        if (nativeLoader != null) {
            nativeLoader.destroy();
        }
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }
}
