// Stand-in for the MoPub SDK, which no registry serves: no ad is ever served.
package com.mopub.nativeads;

public enum NativeErrorCode {
    NETWORK_NO_FILL,
    NETWORK_INVALID_STATE,
    NATIVE_ADAPTER_CONFIGURATION_ERROR,
    UNSPECIFIED
}
