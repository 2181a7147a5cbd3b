// Stand-in for the MoPub SDK, which no registry serves: no ad is ever served.
package com.mopub.common;

public interface MoPubAdvancedBidder {
}
