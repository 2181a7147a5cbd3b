// Stand-in for the Pubnative SDK, which no registry serves: no ad is ever served. A request answers
// onPubnativeRequestFailed (no fill), on the main thread.
package net.pubnative.library.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import net.pubnative.library.request.model.PubnativeAdModel;

import java.util.List;

public class PubnativeRequest {
    public interface Listener {
        void onPubnativeRequestSuccess(PubnativeRequest request, List<PubnativeAdModel> ads);

        void onPubnativeRequestFailed(PubnativeRequest request, Exception error);
    }

    public void setParameter(String key, String value) {
    }

    public void start(Context context, final Listener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPubnativeRequestFailed(PubnativeRequest.this, new Exception("No fill"));
            }
        });
    }
}
