// Stand-in for the caller-ID SDK, which no registry serves.
package core;

import android.content.Context;
import android.view.View;

public class Utils {
    public static boolean isNetworkAvailable(Context context) {
        return DimensionUtils.isNetworkConnected(context);
    }

    public static int dpToPx(int dp, Context context) {
        return DimensionUtils.dpToPx(dp, context);
    }

    public static void assignViewId(View view) {
        DimensionUtils.assignViewId(view);
    }
}
