package com.ixbenex.ads;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the native ad manager of each ad slot, by ad unit id.
 */
public class AdLoadHelper {

    private static final Map<String, NativeAdManager> sManagers = new HashMap<String, NativeAdManager>();

    /**
     * Destroys the slot's loaded and cached ads. A slot that never loaded has nothing to destroy.
     */
    public static synchronized void destroyAd(AdConfig.AdItemConfig config) {
        NativeAdManager manager = sManagers.remove(config.getAdId());
        if (manager != null) {
            manager.destroyNativeAd();
        }
    }
}
