package com.ixbenex.ads.utils;

import android.content.Context;

import com.ixbenex.ads.MavlAdManager;
import com.ixbenex.ads.entity.NativePolicyChannelEntity;
import com.ixbenex.ads.entity.NativePolicyEntity;
import com.ixbenex.common.receiver.InstallReferrerReceiver;
import com.mopub.nativeads.MoPubNativeAd;

import java.util.HashSet;

/**
 * Applies the remote native ad policies of an ad unit to its loader.
 */
public class NativeAdUtils {

    /**
     * Leaves out the adapters listed for the user's install channel.
     */
    public static void filterChannelDemand(Context context, MoPubNativeAd.Builder builder, String adId) {
        NativePolicyChannelEntity entity = MavlAdManager.getInstance().getNativeChannelPolicy().get(adId);
        if (entity == null || entity.channels == null || entity.excludeClass == null) {
            return;
        }
        if (entity.channels.contains(InstallReferrerReceiver.getAudiencesType(context))
                && !entity.excludeClass.isEmpty()) {
            builder.addExcludeClass(new HashSet<String>(entity.excludeClass));
        }
    }

    /**
     * Leaves out the adapters that the ad unit's click policy lists.
     */
    public static void filterClickable(MoPubNativeAd.Builder builder, String adId) {
        NativePolicyEntity entity = MavlAdManager.getInstance().getNativePolicy().get(adId);
        if (entity != null && entity.excludeClass != null && !entity.excludeClass.isEmpty()) {
            builder.addExcludeClass(new HashSet<String>(entity.excludeClass));
        }
    }
}
