// Stand-in for the caller-ID SDK, which no registry serves: view helpers.
package util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

public class DimensionUtils {
    public static int dpToPx(int dp, Context context) {
        return core.DimensionUtils.dpToPx(dp, context);
    }

    public static void generateId(View view) {
        core.DimensionUtils.assignViewId(view);
    }

    public static void setSelectableBackground(Context context, View view) {
        core.DimensionUtils.setRippleBackground(context, view, false);
    }

    public static Drawable toDrawable(Context context, Bitmap bitmap) {
        return core.DimensionUtils.toDrawable(context, bitmap);
    }
}
