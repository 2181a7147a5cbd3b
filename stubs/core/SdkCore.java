// Stand-in for the caller-ID SDK, which no registry serves: ads are off and no call is being handled here.
package core;

import android.content.Context;

import com.calldorado.android.Banners;
import com.calldorado.android.Targeting;

public class SdkCore {
    private static SdkCore instance;

    public final Settings settings = new Settings();
    public final Config config = new Config();
    public final Banners banners = new Banners();
    public final Targeting targeting;
    private final CallData callData = new CallData();
    private final OverlayPreferences overlayPreferences = new OverlayPreferences();

    public static class Settings {
        public boolean noNetwork;
        public boolean adsEnabled;
        public boolean postLoading;

        public void setNoNetwork(boolean noNetwork) {
            this.noNetwork = noNetwork;
        }
    }

    public static class Config {
        public boolean showAds;
        public boolean postUiLoading;
        private boolean networkCheckFailed;

        public void setNetworkCheckFailed(boolean failed) {
            networkCheckFailed = failed;
        }
    }

    public static class CallData {
        public int callState;

        /**
         * Fixed at 0 in this stub, whatever callState holds, so nothing that reads it sees a
         * call's real length.
         */
        public Long getCallDuration() {
            return 0L;
        }
    }

    public static class OverlayPreferences {
        public int overlayWarningState;
    }

    private SdkCore(Context context) {
        targeting = new Targeting(context);
    }

    public static synchronized SdkCore getInstance(Context context) {
        if (instance == null) {
            instance = new SdkCore(context.getApplicationContext());
        }
        return instance;
    }

    public static String getSdkVersion() {
        return "4.0.0";
    }

    public CallData getCallData() {
        return callData;
    }

    public OverlayPreferences getOverlayPreferences() {
        return overlayPreferences;
    }
}
