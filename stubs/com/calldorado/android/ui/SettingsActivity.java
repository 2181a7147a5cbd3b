// Stand-in for the caller-ID SDK, which no registry serves: the SDK's settings screen; here it shows nothing.
package com.calldorado.android.ui;

import android.app.Activity;

public class SettingsActivity extends Activity {
    public static boolean countTitleTaps;
    public static int titleTapCount;
}
