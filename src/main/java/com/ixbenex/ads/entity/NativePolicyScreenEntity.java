package com.ixbenex.ads.entity;

/**
 * Hours to wait after the first launch before the screen feature is turned on, per install
 * channel (the audience types of InstallReferrerReceiver).
 */
public class NativePolicyScreenEntity {
    public long organic;
    public long appcross;
    public long adwords;
    public long thirdPart;
}
