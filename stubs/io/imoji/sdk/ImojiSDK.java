// Stand-in for the Imoji SDK, which no registry serves: sessions ask its web service.
package io.imoji.sdk;

import android.content.Context;

public class ImojiSDK {
    private static ImojiSDK instance;

    public static synchronized ImojiSDK getInstance() {
        if (instance == null) {
            instance = new ImojiSDK();
        }
        return instance;
    }

    public Session createSession(Context context) {
        return new Session();
    }
}
