// Stand-in for the caller-ID SDK, which no registry serves.
package com.calldorado.android.ui.wic;

import android.content.Context;
import android.widget.FrameLayout;

public class DialogLayout extends FrameLayout {
    public DialogLayout(Context context) {
        super(context);
    }
}
