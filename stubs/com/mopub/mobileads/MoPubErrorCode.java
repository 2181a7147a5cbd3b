// Stand-in for the MoPub SDK, which no registry serves: no ad is ever served.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL
}
