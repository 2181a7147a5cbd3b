package com.android.inputmethod.latin.utils;

public final class ArrayUtils {
    private ArrayUtils() {
    }

    /** Copies the source into the start of the destination, which must be as long. */
    public static void copy(final int[] dest, final int[] src) {
        System.arraycopy(src, 0, dest, 0, src.length);
    }
}
