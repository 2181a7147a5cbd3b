package com.mopub.nativeads;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdSettings;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.mopub.common.Preconditions;
import com.mopub.common.logging.MoPubLog;
import com.mopub.common.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Custom event that loads a NativeBannerAd for a placement and wraps it in FacebookBannerNative.
 */
public class FacebookNativeBanner extends CustomEventNative {

    private static final String PLACEMENT_ID_KEY = "placement_id";

    @Override
    protected void loadNativeAd(final Context context,
                                final CustomEventNativeListener customEventNativeListener,
                                final Map<String, Object> localExtras,
                                final Map<String, String> serverExtras) {

        // serverExtras must carry a non-empty placement_id. Without it the request fails at once
        // with NATIVE_ADAPTER_CONFIGURATION_ERROR and nothing is loaded.
        final boolean canLoadAd = extrasAreValid(serverExtras);
        if (canLoadAd) {
            final String placementId = serverExtras.get(PLACEMENT_ID_KEY);

            // A non-empty "adm" value makes loadAd use loadAdFromBid; when it is absent or empty,
            // a plain load is made.
            String bid = serverExtras.get("adm");

            // AdSettings is static, so this setting applies beyond this one ad.
            AdSettings.setVideoAutoplayOnMobile(false);
            FacebookBannerNative facebookStaticNativeAd = new FacebookBannerNative(
                    context,
                    new NativeBannerAd(context, placementId),
                    customEventNativeListener,
                    bid
            );

            //- Pass swap info integer
            facebookStaticNativeAd.addExtra("mode", Utils.getSwapConfig(serverExtras));
            //- Pass Image PreLoad info integer
            facebookStaticNativeAd.addExtra("sync_load_image", Utils.getSyncLoadImageConfig(localExtras));

            // The extras are added before loading, so they are already present when the listener
            // receives the ad.
            facebookStaticNativeAd.loadAd();
        }
        else {
            customEventNativeListener.onNativeAdFailed(NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR);
        }
    }

    private boolean extrasAreValid(final Map<String, String> serverExtras) {

        final String placementId = serverExtras.get(PLACEMENT_ID_KEY);
        return (placementId != null && placementId.length() > 0);
    }

    /**
     * Registers the top-level {@link View} and its child views (up to a depth of 10) for
     * interaction with Facebook's SDK. If only one view is found, the top-level view is
     * registered without a list of child views.
     *
     * @param topLevelView Top-level {@link View} of the native ad.
     * @param nativeAd Native ad from which the top-level view was inflated.
     * @param creativeView The MediaView that allows the user to open the creative landing page
     *                     when clicked.
     * @param iconView The icon view of the ad.
     */
    private void registerChildViewsForInteraction(
            View topLevelView,
            final com.facebook.ads.NativeAd nativeAd,
            MediaView creativeView,
            AdIconView iconView) {
        if (nativeAd == null) {
            return;
        }

        // If there's only one view, we'll fall back on the original registration function.
        List<View> clickableViewsList = new ArrayList<>();
        assembleChildViewsWithLimit(topLevelView, clickableViewsList, 10);
        if (clickableViewsList.size() == 1) {
            nativeAd.registerViewForInteraction(topLevelView, creativeView, iconView);
            return;
        }

        // NOTE: At this point, we are passing all views into the registerViewForInteraction
        // method. This will pass all views at the top-level into Facebook's SDK.
        nativeAd.registerViewForInteraction(
                topLevelView,
                creativeView,
                iconView,
                clickableViewsList);
    }

    /**
     * Helper function that assembles all child views and places them into a list.
     */
    private void assembleChildViewsWithLimit(View view, List<View> childViews,
                                             int limit) {
        if (view == null) {
            MoPubLog.d("View given is null. Ignoring");
            return;
        }
        // A view at the depth limit is added whatever its type. With limit 10, a ViewGroup ten
        // levels below the top goes in whole, and its children are not visited.
        if (limit <= 0) {
            // We've exhausted the limit. Just add whatever we have, regardless of the level of it.
            MoPubLog.d("Depth limit reached; adding this view regardless of its type.");
            childViews.add(view);
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            if (viewGroup.getChildCount() > 0) {
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    assembleChildViewsWithLimit(viewGroup.getChildAt(i), childViews, limit - 1);
                }
            } else {
                // If our ViewGroup has no children, it may be clickable and should be added.
                childViews.add(view);
            }
        } else {
            // This is a single view and should be added to the list of clickable views.
            childViews.add(view);
        }
    }

    /**
     * Adapts NativeBannerAd to BaseNativeAd and acts as its own listener, forwarding load results,
     * clicks and impressions.
     */
    static class FacebookBannerNative extends BaseNativeAd implements NativeAdListener {
        private static final String SOCIAL_CONTEXT_FOR_AD = "socialContextForAd";
        public static final String ACTION_ICON_VIEW_FOR_AD = "iconViewForAd";

        private final Context mContext;
        private final NativeBannerAd mNativeAd;
        private final CustomEventNativeListener mCustomEventNativeListener;
        private final Map<String, Object> mExtras;
        private final String mBid;

        FacebookBannerNative(final Context context,
                       final NativeBannerAd nativeAd,
                       final CustomEventNativeListener customEventNativeListener,
                       String bid) {
            // Keeps the application context, so the ad never holds the caller's Activity.
            mContext = context.getApplicationContext();
            mNativeAd = nativeAd;
            mCustomEventNativeListener = customEventNativeListener;
            mExtras = new HashMap<String, Object>();
            mBid = bid;
        }

        void loadAd() {
            // The listener is set before loading so that no callback is missed.
            mNativeAd.setAdListener(this);
            if (!TextUtils.isEmpty (mBid)) {
                mNativeAd.loadAdFromBid(mBid, com.facebook.ads.NativeAdBase.MediaCacheFlag.ALL);
            }else{
                mNativeAd.loadAd(com.facebook.ads.NativeAdBase.MediaCacheFlag.ALL);
            }
        }

        public final String getImageUrl() {
            NativeAdBase.Image image = mNativeAd.getAdCoverImage();
            if (image == null) {
                return null;
            }
            return image.getUrl();
        }

        public final String getTitle() {
            return mNativeAd.getAdHeadline();
        }

        public final String getText() {
            return mNativeAd.getAdBodyText();
        }

        public final String getCallToAction() {
            return mNativeAd.getAdCallToAction();
        }

        public final String getPrivacyInformationIconClickThroughUrl() {
            return mNativeAd.getAdChoicesLinkUrl();
        }

        @Override
        public void onAdLoaded(final Ad ad) {
            // A callback for another ad, or for an ad that is not loaded, fails the request with
            // NETWORK_INVALID_STATE instead of delivering an empty ad.
            if (!mNativeAd.equals(ad) || !mNativeAd.isAdLoaded()) {
                mCustomEventNativeListener.onNativeAdFailed(NativeErrorCode.NETWORK_INVALID_STATE);
                return;
            }

            // Stored before onNativeAdLoaded so the listener already sees the social context.
            addExtra(SOCIAL_CONTEXT_FOR_AD, mNativeAd.getAdSocialContext());

            mCustomEventNativeListener.onNativeAdLoaded(this);
        }

        @Override
        public void onError(final Ad ad, final AdError error) {
            if (null == error) {
                mCustomEventNativeListener.onNativeAdFailed(NativeErrorCode.UNSPECIFIED);
                return;
            }
            // Errors are matched by code rather than identity. NO_FILL maps to NETWORK_NO_FILL and
            // INTERNAL_ERROR to NETWORK_INVALID_STATE. Everything else, like a null error, maps to
            // UNSPECIFIED.
            if (error.getErrorCode() == AdError.NO_FILL.getErrorCode()) {
                mCustomEventNativeListener.onNativeAdFailed(NativeErrorCode.NETWORK_NO_FILL);
            } else if (error.getErrorCode() == AdError.INTERNAL_ERROR.getErrorCode()) {
                mCustomEventNativeListener.onNativeAdFailed(NativeErrorCode.NETWORK_INVALID_STATE);
            } else {
                mCustomEventNativeListener.onNativeAdFailed(NativeErrorCode.UNSPECIFIED);
            }
        }

        @Override
        public void onAdClicked(final Ad ad) {
            notifyAdClicked();
        }

        @Override
        public void onLoggingImpression(final Ad ad) {
            notifyAdImpressed();
        }

        @Override
        public void onMediaDownloaded(final Ad ad) {
        }

        @Override
        public void prepare(final View view) {
            // Reads what FacebookBannerAdRenderer.update stored. The clickable list must be an
            // ArrayList, or the cast throws. A missing or non-AdIconView icon extra leaves the
            // icon null.
            List<View> mClickableViews = null;
            AdIconView mAdIconView = null;

            Object clickableViews = getExtra("clickable_views");
            if (clickableViews != null) {
                mClickableViews = (ArrayList<View>) clickableViews;
            }

            Object targetView = getExtra(ACTION_ICON_VIEW_FOR_AD);
            if (targetView instanceof AdIconView) {
                mAdIconView = (AdIconView) targetView;
            }

            // Unregistering first lets a recycled ad bind to a new view without staying bound to
            // its old one.
            mNativeAd.unregisterView();

            //- FAN views are passed on each render, as collected by the renderer
            if (mClickableViews != null && mClickableViews.size() > 0) {
                mNativeAd.registerViewForInteraction(view, mAdIconView, mClickableViews);
            }
            else {
                // With no clickable views collected, the whole view is registered.
                mNativeAd.registerViewForInteraction(view, mAdIconView);
            }
        }

        @Override
        public void clear(final View view) {
            mNativeAd.unregisterView();
        }

        @Override
        public void destroy() {
            // Unregistered before destroy, as clear does.
            mNativeAd.unregisterView();
            mNativeAd.destroy();
        }

        /**
         * A null key yields null instead of an exception; addExtra ignores a null key the same
         * way.
         */
        public final Object getExtra(final String key) {
            if (!Preconditions.NoThrow
                    .checkNotNull(key, "getExtra key is not allowed to be null")) {
                return null;
            }

            return mExtras.get(key);
        }

        public final Map<String, Object> getExtras() {
            // Returns a shallow copy: changing the returned map leaves the extras unchanged, but
            // the values are shared.
            return new HashMap<String, Object>(mExtras);
        }

        public final void addExtra(final String key, final Object value) {
            if (!Preconditions.NoThrow
                    .checkNotNull(key, "addExtra key is not allowed to be null")) {
                return;
            }

            mExtras.put(key, value);
        }

        NativeBannerAd getFacebookNativeAd() {
            return mNativeAd;
        }
    }
}
