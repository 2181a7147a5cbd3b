// Stand-in for the caller-ID SDK, which no registry serves.
package core;

import android.content.Context;

public class CallUtils {
    public static void startCall(Context context, String phoneNumber) {
        common.IntentHelper.call(context, phoneNumber);
    }
}
