package com.ixbenex.ads;

import com.ixbenex.ads.entity.AdViewBinder;

import java.util.Map;

/**
 * Describes the ad slots an app declares.
 */
public final class AdConfig {

    private AdConfig() {
    }

    public enum AdType {
        NATIVE
    }

    /**
     * One ad slot: its ad unit id, format, layout and how many ads to keep loaded.
     */
    public interface AdItemConfig {
        String getAdId();

        AdType getType();

        AdViewBinder getAdViewBinder();

        int getCacheLimit();

        Map<String, Object> getExtras();
    }
}
