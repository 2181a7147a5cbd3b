// Stand-in for the caller-ID SDK, which no registry serves: no search has run, so the last result is from time 0.
package common;

import android.content.Context;

public class ClientState {
    private static ClientState instance;
    private final Result lastResult = new Result();

    public static class Result {
        public long timestamp;
    }

    public static synchronized ClientState getInstance(Context context) {
        if (instance == null) {
            instance = new ClientState();
        }
        return instance;
    }

    public Result getLastResult() {
        return lastResult;
    }
}
