// Stand-in for Play services, which no registry serves: it stands in for the Play services app as
// present, so that the code that needs it (app invites) runs against the other stand-ins.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
