// Stand-in for the MoPub SDK, which no registry serves: no ad is ever served. Builds the native-ad
// loader, which then answers no fill.
package com.mopub.nativeads;

import android.content.Context;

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

        public Builder networkListener(MoPubNative.MoPubNativeNetworkListener listener) {
            this.listener = listener;
            return this;
        }

        public MoPubNative build() {
            return new MoPubNative(context, adId, listener);
        }
    }
}
