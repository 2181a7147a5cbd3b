// Stand-in for the Facebook Audience Network SDK, which no registry serves: no ad is ever served. Shows nothing.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdIconView extends FrameLayout {
    public AdIconView(Context context) {
        super(context);
    }
}
