// Stand-in for Google Mobile Ads, which no registry serves: no ad is ever served.
package com.google.android.gms.ads.mediation;

public interface NetworkExtras {
}
