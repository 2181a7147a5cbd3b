// Stand-in for the MoPub SDK, which no registry serves: no ad is ever served. There is nothing to
// initialise, so initialisation finishes at once (reported on the main thread).
package com.mopub.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MoPub {
    public static void initializeSdk(Context context, SdkConfiguration sdkConfiguration,
            final SdkInitializationListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onInitializationFinished();
                }
            });
        }
    }

    public static void destroy() {
    }
}
