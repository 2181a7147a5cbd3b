// Stand-in for the caller-ID SDK, which no registry serves: the state of the current call; no call is being handled here.
package common;

import android.content.Context;

public class SdkManager {
    private static SdkManager instance;

    public final BlockList blockList;
    public final Config config = new Config();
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
        public boolean bannerFollowUpEnabled;
        private boolean wicBlockPressed;

        public void setWicBlockPressed(boolean pressed) {
            wicBlockPressed = pressed;
        }
    }

    private SdkManager(Context context) {
        blockList = new BlockList(context);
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
