// Stand-in for the caller-ID SDK, which no registry serves: a row of the follow-up list.
package core;

import android.graphics.Bitmap;

public class FollowUpItem {
    public int type;
    public Bitmap icon;
    public String text;
    public boolean showBanner;
    public Bitmap banner;
}
