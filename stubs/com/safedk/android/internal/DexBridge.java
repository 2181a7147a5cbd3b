// Stand-in for the SafeDK SDK, which no registry serves: there is nothing to set up.
package com.safedk.android.internal;

import android.app.Application;

public class DexBridge {
    public static void appClassOnCreateBefore(Application application) {
    }
}
