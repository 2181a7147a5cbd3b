/*
 * A pager that posts a repeating task on a main-thread handler; each run moves one page and, while
 * autoScroll stays set, posts itself again after interval milliseconds. startAutoScroll and
 * stopAutoScroll set or clear the flag and drop pending runs first. A finger down pauses a running
 * scroll, and lifting or cancelling resumes it. Detaching from the window removes any pending run.
 */
package com.miriria.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that moves to the next page every interval while auto scroll is on. A touch pauses it
 * until the finger is lifted. After the last page it goes back to the first, animated only with
 * border animation on.
 */
public class AutoScrollViewPager extends ViewPager {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long interval = 1500;
    private boolean borderAnimation = true;
    private boolean autoScroll;
    private boolean pausedByTouch;

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            scrollOnce();
            if (autoScroll) {
                // The flag is read after scrolling, so a stop made during the page change ends the
                // chain instead of reposting.
                handler.postDelayed(this, interval);
            }
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setBorderAnimation(boolean borderAnimation) {
        this.borderAnimation = borderAnimation;
    }

    public void startAutoScroll() {
        autoScroll = true;
        // Pending runs are removed first, so repeated starts never stack several chains, and the
        // first move always waits a full interval.
        handler.removeCallbacks(scrollTask);
        handler.postDelayed(scrollTask, interval);
    }

    public void stopAutoScroll() {
        autoScroll = false;
        handler.removeCallbacks(scrollTask);
    }

    private void scrollOnce() {
        PagerAdapter adapter = getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        // With no adapter, or one page or fewer, there is nowhere to move.
        if (count <= 1) {
            return;
        }
        int next = getCurrentItem() + 1;
        if (next >= count) {
            // Past the last page it wraps to page 0. For example, with 3 pages on page 2, next is
            // 3, so it goes to 0, animated only when borderAnimation is set.
            setCurrentItem(0, borderAnimation);
        } else {
            setCurrentItem(next, true);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // It pauses only when scrolling was on and marks that, so lifting the finger resumes only
        // a scroll that this touch paused.
        if (action == MotionEvent.ACTION_DOWN && autoScroll) {
            pausedByTouch = true;
            stopAutoScroll();
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && pausedByTouch) {
            pausedByTouch = false;
            startAutoScroll();
        }
        // The event is still passed on, so the pager's own swiping works while paused.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the pending run so nothing fires on a detached view; autoScroll itself stays as
        // it was.
        handler.removeCallbacks(scrollTask);
        super.onDetachedFromWindow();
    }
}
