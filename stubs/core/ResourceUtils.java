// Stand-in for the caller-ID SDK, which no registry serves: the SDK bundles its own bitmaps; here each is a plain grey square.
package core;

import android.content.Context;
import android.graphics.Bitmap;

public class ResourceUtils {
    public static Bitmap getBitmap(Context context, int index) {
        int size = DimensionUtils.dpToPx(24, context);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(size, 1), Math.max(size, 1), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff9e9e9e);
        return bitmap;
    }

    public static Bitmap loadBitmap(Context context, int index) {
        return getBitmap(context, index);
    }
}
