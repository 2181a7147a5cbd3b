// Stand-in for the caller-ID SDK, which no registry serves: one button of the quick-action row.
package core;

import android.view.View;

public class QuickActionItem {
    public int type;
    public View view;

    public QuickActionItem(int type) {
        this.type = type;
    }
}
