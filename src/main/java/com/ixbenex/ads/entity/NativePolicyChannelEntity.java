package com.ixbenex.ads.entity;

import java.util.List;

/**
 * Channel policy of one native ad unit: for users who came through one of the channels (the
 * audience types of InstallReferrerReceiver), the ad network adapters left out.
 */
public class NativePolicyChannelEntity {
    public String id;
    public List<Integer> channels;
    public List<String> excludeClass;
}
