package com.brinefen.keyboard.research;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.LinearLayout;

/**
 * LinearLayout that handles the back button (also while the soft keyboard is up)
 * and forwards it to the owning activity.
 */
public class FeedbackLayout extends LinearLayout {
    /**
     * Dereferenced without a null check when BACK is released, so setActivity must be called
     * before the layout can receive a BACK key.
     */
    private Activity activity;

    public FeedbackLayout(Context context) {
        super(context);
    }

    public FeedbackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedbackLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setActivity(Activity baseActivity) {
        this.activity = baseActivity;
    }

    /*
     * BACK is handled before the IME sees it, so the activity's onBackPressed
     * is called even while the soft keyboard is shown.
     */
    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

            KeyEvent.DispatcherState state = getKeyDispatcherState();
            if (state != null) {
                if (event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getRepeatCount() == 0) {
                    // Tracking the first DOWN lets the matching UP be recognised below. Returning
                    // true keeps the IME from consuming the key.
                    state.startTracking(event, this);
                    return true;
                } else if (event.getAction() == KeyEvent.ACTION_UP
                    && !event.isCanceled() && state.isTracking(event)) {
                    // Only an uncancelled UP whose DOWN was tracked here reaches the activity, so
                    // a BACK that began elsewhere is passed on.
                    activity.onBackPressed();
                    return true;
                }
            }
        }
        return super.dispatchKeyEventPreIme(event);
    }
}
