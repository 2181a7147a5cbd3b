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

    /**
     * The follow-up rows the SDK's server config names for each screen type, kept in the config
     * preferences as "follow_ups_<screen type>" = comma-separated row numbers (e.g. "110,160,190").
     * None are set here, as no SDK server sends a config.
     */
    public static class FollowUpConfig {
        private final SharedPreferences preferences;

        FollowUpConfig(SharedPreferences preferences) {
            this.preferences = preferences;
        }

        public FollowUpGroup getFollowUps(int screenType) {
            FollowUpGroup group = new FollowUpGroup();
            for (String constant : preferences.getString("follow_ups_" + screenType, "").split(",")) {
                if (!constant.trim().isEmpty()) {
                    group.types.add(new FollowUpType(null, null, Integer.parseInt(constant.trim())));
                }
            }
            return group;
        }
    }

    public static class Config {
        public final FollowUpConfig followUpConfig;
        public final SharedPreferences preferences;
        public boolean bannerFollowUpEnabled;
        // Ads are on, as for a user who has not paid; the networks' stand-ins fill none.
        public boolean showAds = true;
        public String bannerFreePackage;

        Config(SharedPreferences preferences) {
            this.preferences = preferences;
            followUpConfig = new FollowUpConfig(preferences);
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
