package com.android.inputmethod.keyboard;

/**
 * Where the keys of a keyboard lie, for telling near misses of a key apart. The Java dictionaries
 * take one and match the typed characters as they are.
 */
public class ProximityInfo {
}
