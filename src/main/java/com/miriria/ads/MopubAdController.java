package com.miriria.ads;

import android.app.Activity;

/** The main screen's ad placement. No ad network is served here, so it never shows an ad. */
public class MopubAdController implements AdController {
    private Activity activity;

    public MopubAdController(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void loadAd() {
    }

    @Override
    public void showAd() {
    }

    @Override
    public void destroy() {
        activity = null;
    }
}
