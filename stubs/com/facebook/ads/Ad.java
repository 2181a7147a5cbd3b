// Stand-in for the Facebook Audience Network SDK, which no registry serves: no ad is ever served.
package com.facebook.ads;

public interface Ad {
    String getPlacementId();

    void loadAd();

    void destroy();
}
