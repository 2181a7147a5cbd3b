// Stand-in for the Umeng update SDK, which no registry serves: never finds an update.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
    public static void forceUpdate(Context context) {
    }
}
