// Stand-in for the caller-ID SDK, which no registry serves.
package common;

import android.view.View;

public class QuickAction {
    public final int type;
    public View view;

    public QuickAction(int type) {
        this.type = type;
    }
}
