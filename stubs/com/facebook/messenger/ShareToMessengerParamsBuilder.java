// Stand-in for the Facebook SDK, which no registry serves:
package com.facebook.messenger;

import android.net.Uri;

public class ShareToMessengerParamsBuilder {
    final Uri uri;
    final String mimeType;

    ShareToMessengerParamsBuilder(Uri uri, String mimeType) {
        this.uri = uri;
        this.mimeType = mimeType;
    }

    public ShareToMessengerParams build() {
        return new ShareToMessengerParams(this);
    }
}
