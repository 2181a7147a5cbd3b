// Stand-in for the Facebook SDK, which no registry serves: shares through an ACTION_SEND
// intent to the Messenger app when it is installed; no intent comes from Messenger, so there are no
// thread params.
package com.facebook.messenger;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

public class MessengerUtils {
    public static final String PACKAGE_NAME = "com.facebook.orca";

    public static MessengerThreadParams getMessengerThreadParamsForIntent(Intent intent) {
        return null;
    }

    public static void shareToMessenger(Activity activity, int requestCode, ShareToMessengerParams params) {
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(PACKAGE_NAME)
                .setType(params.mimeType).putExtra(Intent.EXTRA_STREAM, params.uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            // Messenger is not installed: nothing to share with.
        }
    }

    public static void finishShareToMessenger(Activity activity, ShareToMessengerParams params) {
        activity.setResult(Activity.RESULT_OK, new Intent().setDataAndType(params.uri, params.mimeType)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
        activity.finish();
    }
}
