// Stand-in for the caller-ID SDK, which no registry serves: a request for one ad; its loader answers through onAdLoaded or onAdFailed.
package core;

import android.content.Context;

public class AdLoadRequest {
    public interface Listener {
        void onAdLoaded();

        void onAdFailed();
    }

    public final Context context;
    public final AdProfile profile;
    public final AdProfile adConfig;
    private final Listener listener;

    public AdLoadRequest(Context context, AdProfile profile, Listener listener) {
        this.context = context;
        this.profile = profile;
        this.adConfig = profile;
        this.listener = listener;
    }

    public void onAdLoaded() {
        if (listener != null) {
            listener.onAdLoaded();
        }
    }

    public void onAdFailed() {
        if (listener != null) {
            listener.onAdFailed();
        }
    }
}
