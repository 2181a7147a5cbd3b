// Stand-in for the MoPub SDK, which no registry serves: no ad is ever served.
package com.mopub.nativeads;

public class RequestParameters {
    private RequestParameters() {
    }

    public static final class Builder {
        public RequestParameters build() {
            return new RequestParameters();
        }
    }
}
