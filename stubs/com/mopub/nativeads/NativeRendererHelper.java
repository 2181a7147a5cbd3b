// Stand-in for the MoPub SDK, which no registry serves: no ad is ever served.
package com.mopub.nativeads;

import android.widget.TextView;

class NativeRendererHelper {
    static void addTextView(TextView textView, String contents) {
        if (textView != null) {
            textView.setText(null);
            if (contents != null) {
                textView.setText(contents);
            }
        }
    }
}
