// Stand-in for the caller-ID SDK, which no registry serves: no banner zones are configured.
package core;

import android.content.Context;

import com.calldorado.android.Banners;

public class ClientConfig {
    private static ClientConfig instance;

    public final Banners banners = new Banners();

    public static synchronized ClientConfig getInstance(Context context) {
        if (instance == null) {
            instance = new ClientConfig();
        }
        return instance;
    }
}
