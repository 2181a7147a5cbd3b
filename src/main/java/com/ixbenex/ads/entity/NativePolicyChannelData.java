/*
 * Holds the channel policies of all native ad units as one list.
 */
package com.ixbenex.ads.entity;

import java.util.List;

public class NativePolicyChannelData {
    public List<NativePolicyChannelEntity> entities;
}
