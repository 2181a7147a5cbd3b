// Stand-in for Play services, which no registry serves: the Play services app is not on this
// machine, so features that need it (app invites) report it missing.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SERVICE_MISSING;
    }
}
