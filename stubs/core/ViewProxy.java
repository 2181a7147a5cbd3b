// Stand-in for the caller-ID SDK, which no registry serves: the platform sets alpha itself, so no proxy is needed.
package core;

import android.view.View;

public class ViewProxy {
    public static final boolean needsProxy = false;
    private final View view;

    private ViewProxy(View view) {
        this.view = view;
    }

    public static ViewProxy wrap(View view) {
        return new ViewProxy(view);
    }

    public void setAlpha(float alpha) {
        view.setAlpha(alpha);
    }
}
