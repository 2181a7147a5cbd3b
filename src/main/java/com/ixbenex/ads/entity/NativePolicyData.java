/*
 * Holds the click policies of all native ad units as one list.
 */
package com.ixbenex.ads.entity;

import java.util.List;

public class NativePolicyData {
    public List<NativePolicyEntity> entities;
}
