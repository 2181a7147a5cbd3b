/*
 * Checked exception with no message, declared by the DriveManager constructor and by getInstance.
 */
package com.common.google;

public class DriveException extends Exception{

    public DriveException() {
        super();
    }
}
