package com.miriria.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.brinefen.keyboard.R;

/**
 * The root of the floating window. It inflates the ad view of its window type (AdPopupManager's
 * BANNER_AD or MEDIUM_AD) and hands it the window's data.
 */
public class FloatWindowContainer extends FrameLayout {
    private final int windowType;
    private WindowManager.LayoutParams params;
    private boolean shown;

    public FloatWindowContainer(Context context, int windowType) {
        super(context);
        this.windowType = windowType;
    }

    public void setParams(WindowManager.LayoutParams params) {
        this.params = params;
    }

    public void initialView(Object data) {
        removeAllViews();
        int layout = windowType == AdPopupManager.BANNER_AD ? R.layout.float_window_banner_ad
                : R.layout.float_window_medium_ad;
        View view = LayoutInflater.from(getContext()).inflate(layout, this, false);
        addView(view);
        if (view instanceof WindowInflateInterface) {
            ((WindowInflateInterface) view).initial(data);
        }
        shown = true;
    }

    public boolean getShown() {
        return shown;
    }

    /** Hides the window while a fullscreen app is in front, and shows it again afterwards. */
    public void setFullscreenHide(boolean hide) {
        setVisibility(hide ? GONE : VISIBLE);
        shown = !hide;
        if (params != null && isAttachedToWindow()) {
            ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).updateViewLayout(this, params);
        }
    }
}
