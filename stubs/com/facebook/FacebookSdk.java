// Stand-in for the Facebook SDK, which no registry serves: initialises nothing.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    public static void sdkInitialize(Context context) {
    }
}
