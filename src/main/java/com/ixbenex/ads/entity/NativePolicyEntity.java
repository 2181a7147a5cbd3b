package com.ixbenex.ads.entity;

import java.util.List;

/**
 * Click policy of one native ad unit: the ad network adapters whose ads it does not take.
 */
public class NativePolicyEntity {
    public String id;
    public List<String> excludeClass;
}
