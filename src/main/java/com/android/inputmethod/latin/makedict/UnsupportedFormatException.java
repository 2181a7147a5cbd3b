package com.android.inputmethod.latin.makedict;

/**
 * Thrown when a dictionary file is not in a format this program reads.
 */
public final class UnsupportedFormatException extends Exception {
    public UnsupportedFormatException(final String message) {
        super(message);
    }
}
