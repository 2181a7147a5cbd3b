// Stand-in for the Facebook SDK, which no registry serves: what to share: a file and its
// MIME type.
package com.facebook.messenger;

import android.net.Uri;

public class ShareToMessengerParams {
    public final Uri uri;
    public final String mimeType;

    ShareToMessengerParams(ShareToMessengerParamsBuilder builder) {
        uri = builder.uri;
        mimeType = builder.mimeType;
    }

    public static ShareToMessengerParamsBuilder newBuilder(Uri uri, String mimeType) {
        return new ShareToMessengerParamsBuilder(uri, mimeType);
    }
}
