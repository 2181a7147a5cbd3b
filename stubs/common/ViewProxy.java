// Stand-in for the caller-ID SDK, which no registry serves: the platform translates views itself, so no proxy is needed.
package common;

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

    public void setTranslationX(float x) {
        view.setTranslationX(x);
    }

    public void setTranslationY(float y) {
        view.setTranslationY(y);
    }
}
