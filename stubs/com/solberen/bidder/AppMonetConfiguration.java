// Stand-in for the AppMonet ad SDK, which no registry serves: its configuration.
package com.solberen.bidder;

/**
 * Immutable; applicationId stays null and disableBannerListener false unless set on the Builder.
 */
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
            disableBannerListener = disable;
            return this;
        }

        public AppMonetConfiguration build() {
            return new AppMonetConfiguration(this);
        }
    }
}
