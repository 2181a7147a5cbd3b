// Stand-in for the caller-ID SDK, which no registry serves: no call is being handled here.
package core;

import android.content.Context;

public class ClientData {
    private static ClientData instance;

    public final Config config;
    public final BlockList blockList = new BlockList();
    private final Call currentCall = new Call();

    public static class Config {
        public String hostPackageName;
    }

    public static class Call {
        public String phoneNumber = "";
    }

    private ClientData(Context context) {
        config = new Config();
        config.hostPackageName = context.getPackageName();
    }

    public static synchronized ClientData getInstance(Context context) {
        if (instance == null) {
            instance = new ClientData(context.getApplicationContext());
        }
        return instance;
    }

    public Call getCurrentCall() {
        return currentCall;
    }
}
