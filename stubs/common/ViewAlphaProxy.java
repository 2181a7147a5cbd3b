// Stand-in for the caller-ID SDK, which no registry serves: the platform sets alpha itself, so no proxy is needed.
package common;

import android.view.View;

public class ViewAlphaProxy {
    public static final boolean needsProxy = false;
    private final View view;

    private ViewAlphaProxy(View view) {
        this.view = view;
    }

    public static ViewAlphaProxy wrap(View view) {
        return new ViewAlphaProxy(view);
    }

    public void setAlpha(float alpha) {
        view.setAlpha(alpha);
    }
}
