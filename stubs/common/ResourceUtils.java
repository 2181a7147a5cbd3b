// Stand-in for the caller-ID SDK, which no registry serves: the SDK bundles its own bitmaps; here each is a plain grey square.
package common;

import android.content.Context;
import android.graphics.Bitmap;

public class ResourceUtils {
    public static Bitmap getBitmap(Context context, int index) {
        return core.ResourceUtils.getBitmap(context, index);
    }
}
