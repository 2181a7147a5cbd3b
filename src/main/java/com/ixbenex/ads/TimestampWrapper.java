package com.ixbenex.ads;

import android.os.SystemClock;

/**
 * An object with the uptime at which it was wrapped. Wrappers order by that time, oldest first,
 * and then by creation order, so the ad pool hands out the oldest ad first.
 */
class TimestampWrapper<T> implements Comparable<TimestampWrapper<T>> {

    private static long sCounter;

    final T mInstance;
    final long mCreatedTimestamp;
    private final long mSequence;

    TimestampWrapper(T instance) {
        mInstance = instance;
        mCreatedTimestamp = SystemClock.uptimeMillis();
        synchronized (TimestampWrapper.class) {
            mSequence = sCounter++;
        }
    }

    @Override
    public int compareTo(TimestampWrapper<T> other) {
        if (mCreatedTimestamp != other.mCreatedTimestamp) {
            return mCreatedTimestamp < other.mCreatedTimestamp ? -1 : 1;
        }
        return mSequence < other.mSequence ? -1 : (mSequence == other.mSequence ? 0 : 1);
    }
}
