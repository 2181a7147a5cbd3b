package com.android.inputmethod.latin.utils;

/**
 * Holds one value, which may be null; lets an AtomicReference tell "no value" from "null".
 */
public final class ValueHolder<T> {
    public final T value;

    public ValueHolder(final T value) {
        this.value = value;
    }
}
