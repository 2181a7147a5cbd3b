package com.android.inputmethod.latin.kkuirearch.utils;

import android.content.Context;

/**
 * RAM figures in bytes, as ProcessUtils reads them.
 */
public final class MemoryUtils {

    private MemoryUtils() {
    }

    public static long getTotalMemory() {
        return ProcessUtils.getTotalMemory();
    }

    public static long getAvailableMemory(Context context) {
        return ProcessUtils.getAvailableMemory(context);
    }
}
