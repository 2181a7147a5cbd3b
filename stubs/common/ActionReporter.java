// Stand-in for the caller-ID SDK, which no registry serves: there is no SDK server to report to.
package common;

import android.content.Context;

public class ActionReporter {
    public static void report(Context context) {
    }
}
