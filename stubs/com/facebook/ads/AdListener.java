// Stand-in for the Facebook Audience Network SDK, which no registry serves: no ad is ever served.
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    default void onLoggingImpression(Ad ad) {
    }
}
