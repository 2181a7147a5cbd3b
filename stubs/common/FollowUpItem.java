// Stand-in for the caller-ID SDK, which no registry serves: a row of the follow-up list.
package common;

import android.graphics.Bitmap;

public class FollowUpItem {
    public Bitmap icon;
    public String text;
    public int type;
    public boolean hasRichMedia;
    public Bitmap richMediaBitmap;

    public FollowUpItem() {
    }

    public FollowUpItem(Bitmap icon, String text, int type) {
        this.icon = icon;
        this.text = text;
        this.type = type;
    }
}
