/*
 * Reports a finger lifted over empty grid space to an optional NoItemClickListener, then passes
 * every touch event on to GridView, so item clicks and scrolling behave as in a plain grid.
 */
package com.android.inputmethod.latin.kkuirearch.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * A GridView that also reports a tap on its empty space, where no item is.
 */
public class TouchGridView extends GridView {

    public interface NoItemClickListener {
        void onNoItemClick();
    }

    private NoItemClickListener noItemClickListener;

    public TouchGridView(Context context) {
        super(context);
    }

    public TouchGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnNoItemClickListener(NoItemClickListener listener) {
        noItemClickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP is checked, and only at the point where the finger lifts, so a press that
        // starts on an item but ends in a gap also reports.
        if (noItemClickListener != null && event.getActionMasked() == MotionEvent.ACTION_UP
                && pointToPosition((int) event.getX(), (int) event.getY()) == INVALID_POSITION) {
            noItemClickListener.onNoItemClick();
        }
        return super.onTouchEvent(event);
    }
}
