// Stand-in for the Umeng online-config SDK, which no registry serves: there is no server, so no
// parameter is set and each reads as the empty string, as the SDK answers for an unknown key.
package com.umeng.onlineconfig;

import android.content.Context;

public class OnlineConfigAgent {
    private static OnlineConfigAgent instance;

    public static synchronized OnlineConfigAgent getInstance() {
        if (instance == null) {
            instance = new OnlineConfigAgent();
        }
        return instance;
    }

    public void updateOnlineConfig(Context context) {
    }

    public String getConfigParams(Context context, String key) {
        return "";
    }
}
