// Stand-in for the MoPub SDK, which no registry serves: no ad is ever served.
package com.mopub.common;

import java.util.Collection;

public class SdkConfiguration {
    private SdkConfiguration() {
    }

    /**
     * Every argument is dropped, whereas MoPub's configuration keeps them for initialisation.
     */
    public static class Builder {
        public Builder(String adUnitId) {
        }

        public Builder withMediationSettings(MediationSettings... mediationSettings) {
            return this;
        }

        public Builder withNetworksToInit(Collection<String> networksToInit) {
            return this;
        }

        public Builder withAdvancedBidders(Collection<Class<? extends MoPubAdvancedBidder>> advancedBidders) {
            return this;
        }

        public SdkConfiguration build() {
            return new SdkConfiguration();
        }
    }
}
