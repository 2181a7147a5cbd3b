// Stand-in for the AppMonet bidder SDK's configuration, which no registry serves: holds the
// application id and the banner-listener switch.
package com.solberen.bidder;

public class AppMonetConfiguration {
    public final String applicationId;
    public final boolean disableBannerListener;

    private AppMonetConfiguration(Builder builder) {
        applicationId = builder.applicationId;
        disableBannerListener = builder.disableBannerListener;
    }

    public static class Builder {
        private String applicationId;
        private boolean disableBannerListener;

        public Builder applicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public Builder disableBannerListener(boolean disable) {
            this.disableBannerListener = disable;
            return this;
        }

        public AppMonetConfiguration build() {
            return new AppMonetConfiguration(this);
        }
    }
}
