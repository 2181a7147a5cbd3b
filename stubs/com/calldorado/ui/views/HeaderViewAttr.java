// Stand-in for the caller-ID SDK, which no registry serves.
package com.calldorado.ui.views;

import android.graphics.Typeface;

public class HeaderViewAttr {
    public int textStyle = Typeface.BOLD;
    public float textSize = 18f;
}
