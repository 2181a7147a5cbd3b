// Stand-in for the caller-ID SDK, which no registry serves: no banner zones are configured, so every zone has no banner profiles.
package com.calldorado.android;

import java.util.ArrayList;

public class Banners {
    public Object findZone(String zone) {
        return zone;
    }

    public <T> ArrayList<T> getBannerProfiles(Object zone) {
        return new ArrayList<T>();
    }
}
