// Stand-in for the caller-ID SDK, which no registry serves: no in-call window is shown here, so closing does nothing.
package common;

import android.content.Context;

public class WicController {
    private static WicController instance;

    public static synchronized WicController getInstance(Context context) {
        if (instance == null) {
            instance = new WicController();
        }
        return instance;
    }

    public void close() {
    }
}
