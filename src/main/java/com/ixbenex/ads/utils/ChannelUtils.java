/*
 * Picks one delay from a NativePolicyScreenEntity, according to the install channel that
 * InstallReferrerReceiver reports.
 */
package com.ixbenex.ads.utils;

import android.content.Context;

import com.ixbenex.ads.entity.NativePolicyScreenEntity;
import com.ixbenex.common.receiver.InstallReferrerReceiver;

public class ChannelUtils {

    /**
     * The delay in hours that the entity gives for the channel the app was installed through.
     */
    public static long getDelayInChannel(Context context, NativePolicyScreenEntity entity) {
        switch (InstallReferrerReceiver.getAudiencesType(context)) {
            case InstallReferrerReceiver.AUDIENCES_TYPE_APPCROSS:
                return entity.appcross;
            case InstallReferrerReceiver.AUDIENCES_TYPE_ADWORDS:
                return entity.adwords;
            case InstallReferrerReceiver.AUDIENCES_TYPE_THIRD_PART:
                return entity.thirdPart;
            case InstallReferrerReceiver.AUDIENCES_TYPE_GP_ORGANIC:
            // Organic installs and any audience type outside the three named ones all get the
            // organic delay, so every channel yields a value.
            default:
                return entity.organic;
        }
    }
}
