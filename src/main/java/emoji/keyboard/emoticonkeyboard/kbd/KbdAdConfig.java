/*
 * Enumerates the ad placements handed to the ad library as AdConfig.AdItemConfig values. Each one
 * carries an ad unit id read from string resources, an ad type, and a binder that maps native ad
 * fields onto layout view ids. Constants are built when the enum class first loads, so the
 * application context must already exist by then.
 */
package emoji.keyboard.emoticonkeyboard.kbd;

import com.ixbenex.ads.AdConfig;
import com.ixbenex.ads.entity.AdViewBinder;
import com.miriria.umeng.GoogleAnalyticsApp;

import emoji.keyboard.emoticonkeyboard.R;

import java.util.HashMap;
import java.util.Map;

public enum KbdAdConfig implements AdConfig.AdItemConfig {
    /**
     * The only constant, a native ad whose binder names the views for the image, icon, title,
     * description, call-to-action and ad-choice badge.
     */
    ENUM_SHUFFLE_NATIVE(
            GoogleAnalyticsApp.getAppContext().getResources().getString(R.string.shuffle_loading_mopub_ad_id), AdConfig.AdType.NATIVE, new AdViewBinder(
            R.layout.shuffle_loading_native_layout, R.id.theme_image, R.id.ad_icon, R.id.ad_title, R.id
            .ad_desc, R.id.call_to_action, R.id.ad_choice));

    private final String adId;
    private final AdConfig.AdType adType;
    private final int cacheLimit;
    private Map<String, Object> extras;
    private AdViewBinder adViewBinder;

    KbdAdConfig(String id, AdConfig.AdType adType, AdViewBinder binder) {
        adId = id;
        this.adType = adType;
        this.adViewBinder = binder;
        // Fixed at one for every constant.
        this.cacheLimit = 1;
        this.extras = null;
    }

    @Override
    public final String getAdId() {
        return adId;
    }

    @Override
    public final AdConfig.AdType getType() {
        return adType;
    }

    @Override
    public final AdViewBinder getAdViewBinder() {
        return adViewBinder;
    }

    @Override
    public final int getCacheLimit() {
        return cacheLimit;
    }

    @Override
    public final Map<String, Object> getExtras() {
        // Created on first request, after which the same mutable map is always returned, so
        // entries callers add persist for the constant's lifetime.
        if (this.extras == null) {
            this.extras = new HashMap<>();
        }

        return this.extras;
    }
}
