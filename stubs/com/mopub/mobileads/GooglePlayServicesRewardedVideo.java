// Stand-in for the MoPub SDK, which no registry serves: no ad is ever served.
package com.mopub.mobileads;

import com.mopub.common.MediationSettings;

public class GooglePlayServicesRewardedVideo {
    public static class GooglePlayServicesMediationSettings implements MediationSettings {
    }
}
