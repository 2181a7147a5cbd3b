// Stand-in for Google Analytics, which no registry serves: records nothing.
package com.google.android.gms.analytics;

public class Tracker {
    Tracker() {
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
    }
}
