// Stand-in for the caller-ID SDK, which no registry serves: turns the toggle arrow.
package common;

import android.view.View;

public class ToggleAnimator {
    public static void animate(View view, boolean expand) {
        view.animate().rotation(expand ? 180f : 0f).setDuration(200L).start();
    }
}
