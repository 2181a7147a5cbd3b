// Stand-in for the caller-ID SDK, which no registry serves: every zone lists one banner profile for
// each ad network the SDK knows, with a placeholder id; the networks' stand-ins fill none of them,
// so an ad view falls through them all to no fill.
package com.calldorado.android;

import com.calldorado.data.BannerProfile;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class Banners {
    private static final String[][] PROFILES = {
            {"dfp", "adunitid=/0/placeholder;adsize=BANNER"},
            {"facebook", "adunitid=0_0;adsize=IMAGE"},
            {"pubnative", "app_token=0"},
            {"inmobinative", "placementid=0;propertyid=0"},
            {"smaato", "adspaceid=0;applicationid=0"},
            {"mopub", "adunitid=0"}};

    public Object findZone(String zone) {
        return zone;
    }

    @SuppressWarnings("unchecked")
    public <T> ArrayList<T> getBannerProfiles(Object zone) {
        ArrayList<T> profiles = new ArrayList<T>();
        for (String[] profile : PROFILES) {
            try {
                profiles.add((T) BannerProfile.fromJson(new JSONObject().put("name", zone + "_" + profile[0])
                        .put("sdk-provider", profile[0]).put("config", profile[1])));
            } catch (JSONException e) {
                // Not reached: the keys are fixed.
            }
        }
        return profiles;
    }
}
