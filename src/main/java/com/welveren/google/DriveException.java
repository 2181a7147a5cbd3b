/*
 * Checked exception for Drive helper failures; DriveHelper's constructor throws it with "no login"
 * when no Drive manager exists yet.
 */
package com.welveren.google;

public class DriveException extends Exception{
    public DriveException() {
        super();
    }

    public DriveException(String detailMessage) {
        super(detailMessage);
    }

    public DriveException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public DriveException(Throwable throwable) {
        super(throwable);
    }
}
