package com.ixbenex.ads;

/**
 * Ad slot helper. The app loads no slot through it, so it holds no native ad manager.
 */
public class AdLoadHelper {

    /**
     * Destroys the slot's loaded and cached ads. No slot is loaded through this helper, so there
     * is nothing to destroy.
     */
    public static void destroyAd(AdConfig.AdItemConfig config) {
    }
}
