// Stand-in for the MoPub SDK, which no registry serves: no ad is ever served. Builds the native-ad
// loader, which then answers no fill.
package com.mopub.nativeads;

import android.content.Context;

import java.util.Set;

/**
 * Keeps only the context, ad id and network listener handed to its builder, ignoring every other
 * builder setting, and build passes those three to a new MoPubNative.
 */
public class MoPubNativeAd {
    public static class Builder {
        private Context context;
        private String adId;
        private MoPubNative.MoPubNativeNetworkListener listener;

        public Builder withActivity(Context context) {
            this.context = context;
            return this;
        }

        public Builder withAdId(String adId) {
            this.adId = adId;
            return this;
        }

        public Builder withExtra(String key, Object value) {
            return this;
        }

        public Builder nativeRender(int layoutId, int mainImageId, int iconImageId, int titleId, int textId,
                int callToActionId, int privacyIconId) {
            return this;
        }

        public Builder addExcludeClass(Set<String> classNames) {
            return this;
        }

        public Builder addSocialView(int viewId) {
            return this;
        }

        public Builder addRateView(int viewId) {
            return this;
        }

        public Builder addActionView(int viewId) {
            return this;
        }

        public Builder addGoogleTestId(String testDeviceId) {
            return this;
        }

        public Builder withSyncImage(boolean syncLoadImage) {
            return this;
        }

        public Builder networkListener(MoPubNative.MoPubNativeNetworkListener listener) {
            this.listener = listener;
            return this;
        }

        public MoPubNative build() {
            return new MoPubNative(context, adId, listener);
        }
    }
}
