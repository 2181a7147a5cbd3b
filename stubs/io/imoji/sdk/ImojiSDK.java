// Stand-in for the Imoji SDK, which no registry serves: there is no Imoji server, so every request
// ends in onError.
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
