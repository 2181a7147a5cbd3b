// Stand-in for the caller-ID SDK, which no registry serves: a request for one ad; its loader answers through onAdLoaded or onAdFailed.
package core;

import android.content.Context;

import com.calldorado.android.Banners;

public class AdRequest {
    public final Context context;
    public final AdProfile adConfig;
    public final Banners banners;
    private final AdLoadRequest.Listener listener;

    public AdRequest(Context context, AdProfile adConfig, Banners banners, AdLoadRequest.Listener listener) {
        this.context = context;
        this.adConfig = adConfig;
        this.banners = banners;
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
