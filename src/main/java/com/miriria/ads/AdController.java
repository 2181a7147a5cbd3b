package com.miriria.ads;

/** An ad placement owned by a screen; the screen destroys it when it goes away. */
public interface AdController {
    void loadAd();

    void showAd();

    void destroy();
}
