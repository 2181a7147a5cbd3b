// Stand-in for the MoPub SDK, which no registry serves: no ad is ever served. The two extras read by
// the mediation adapters: the server's "mode" extra and the local "sync_load_image" flag.
package com.mopub.common.util;

import java.util.Map;

public class Utils {
    public static String getSwapConfig(Map<String, String> serverExtras) {
        return serverExtras == null ? null : serverExtras.get("mode");
    }

    public static boolean getSyncLoadImageConfig(Map<String, Object> localExtras) {
        return localExtras != null && Boolean.TRUE.equals(localExtras.get("sync_load_image"));
    }
}
