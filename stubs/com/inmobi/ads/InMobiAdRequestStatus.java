// Stand-in for the InMobi SDK, which no registry serves: no ad is ever served.
package com.inmobi.ads;

public final class InMobiAdRequestStatus {
    public enum StatusCode {
        NO_FILL
    }

    private final StatusCode statusCode;
    private final String message;

    public InMobiAdRequestStatus(StatusCode statusCode) {
        this.statusCode = statusCode;
        this.message = "Ad request successful but no ad served.";
    }

    public StatusCode getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }
}
