// Stand-in for the caller-ID SDK, which no registry serves: the state of the current call; no call is being handled here.
package common;

import android.content.Context;
import android.content.SharedPreferences;

public class SdkManager {
    private static SdkManager instance;

    public final BlockList blockList;
    public final Config config;
    private final CallInfo callInfo = new CallInfo();

    public static class CallInfo {
        public String phoneNumber = "";
        public boolean incoming;
    }

    public static class FollowUpConfig {
        public FollowUpGroup getFollowUps(int screenType) {
            return new FollowUpGroup();
        }
    }

    public static class Config {
        public final FollowUpConfig followUpConfig = new FollowUpConfig();
        public final SharedPreferences preferences;
        public boolean bannerFollowUpEnabled;
        // Ads are on, as for a user who has not paid; the networks' stand-ins fill none.
        public boolean showAds = true;
        public String bannerFreePackage;

        Config(SharedPreferences preferences) {
            this.preferences = preferences;
        }

        public void setWicBlockPressed(boolean pressed) {
            preferences.edit().putBoolean("wic_block_pressed", pressed).apply();
        }
    }

    private SdkManager(Context context) {
        blockList = new BlockList(context);
        config = new Config(context.getApplicationContext().getSharedPreferences("calldorado.config", Context.MODE_PRIVATE));
    }

    public static synchronized SdkManager getInstance(Context context) {
        if (instance == null) {
            instance = new SdkManager(context);
        }
        return instance;
    }

    public CallInfo getCallInfo() {
        return callInfo;
    }
}
