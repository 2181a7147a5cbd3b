/*
 * Lays out the header, the pulled view and the footer in a vertical column and hides the two
 * loading rows with negative padding. onInterceptTouchEvent decides, once the finger passes the
 * touch slop at a ready edge, whether a gesture becomes a pull, and fixes its direction;
 * onTouchEvent then turns each move into a scroll of this layout, and the lift into either a snap
 * back or a refresh. The fields initialY, lastY, beingDragged, currentPull and refreshing are
 * shared by these handlers. Once refreshing, all touches are ignored until onRefreshComplete
 * resets the state and the scroll.
 */
package com.android.inputmethod.latin.kkuirearch.views.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinefen.keyboard.R;

/**
 * Holds a scrollable view between a hidden header and footer. Pulling down at the top of the view,
 * or up at its end, uncovers the header or footer; releasing it far enough starts a refresh, which
 * the listener ends with onRefreshComplete().
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Pull down at the top and pull up at the end. */
    public interface OnPullListener {
        void onPullDownToRefresh();

        void onPullUpToRefresh();
    }

    /** The same pulls for a paged list: down loads the previous page, up the next one. */
    public interface OnPageRefreshListener {
        void onLoadPrevious();

        void onLoadMore();
    }

    /**
     * Finger travel is divided by this, so the content moves half as far as the finger.
     */
    private static final float FRICTION = 2.0f;
    /**
     * The direction chosen when a drag starts; pull and release branch on it.
     */
    private static final int PULL_NONE = 0;
    private static final int PULL_DOWN = 1;
    private static final int PULL_UP = 2;

    private final T refreshableView;
    private final View headerView;
    private final View footerView;
    /**
     * 56 dp in pixels, e.g. 112 at density 2; this is both the height of each loading row and the
     * distance a pull must reach to refresh.
     */
    private final int loadingHeight;
    private final int touchSlop;

    private float initialY;
    private float lastY;
    private boolean beingDragged;
    private boolean refreshing;
    private int currentPull = PULL_NONE;

    private OnPullListener onPullListener;
    private OnPageRefreshListener onPageRefreshListener;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        loadingHeight = (int) (56 * getResources().getDisplayMetrics().density);

        LayoutInflater inflater = LayoutInflater.from(context);
        headerView = inflater.inflate(R.layout.pull_to_refresh_loading, this, false);
        footerView = inflater.inflate(R.layout.pull_to_refresh_loading, this, false);
        // Called from this constructor, so a subclass's own instance fields are not yet
        // initialized when it runs.
        refreshableView = createRefreshableView(context, attrs);
        refreshableView.setId(R.id.ptr_refreshable_view);

        addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, loadingHeight));
        // Height 0 with weight 1 gives the pulled view all the space the two loading rows leave.
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
        addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, loadingHeight));
        // The header and footer sit outside the visible area until a pull scrolls them in.
        setPadding(0, -loadingHeight, 0, -loadingHeight);
        setLoadingState(headerView, R.string.pull_to_refresh_pull_label, false);
        setLoadingState(footerView, R.string.pull_to_refresh_pull_up_label, false);
    }

    /** Makes the view that is pulled; attrs are the ones this view was inflated with. */
    public abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the view shows its first item at the top, so a pull down may start. */
    public abstract boolean isReadyForPullDown();

    /** True when the view shows its end, so a pull up may start. */
    public abstract boolean isReadyForPullUp();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    public final void setOnRefreshListener(OnPullListener listener) {
        onPullListener = listener;
    }

    public final void setOnRefreshListener(OnPageRefreshListener listener) {
        onPageRefreshListener = listener;
    }

    /** Ends the refresh and hides the header or footer again. */
    public final void onRefreshComplete() {
        refreshing = false;
        currentPull = PULL_NONE;
        setLoadingState(headerView, R.string.pull_to_refresh_pull_label, false);
        setLoadingState(footerView, R.string.pull_to_refresh_pull_up_label, false);
        // Scroll 0 puts both loading rows back behind the negative padding.
        scrollTo(0, 0);
    }

    private static void setLoadingState(View loading, int textRes, boolean busy) {
        ((TextView) loading.findViewById(R.id.ptr_text)).setText(textRes);
        loading.findViewById(R.id.ptr_progress).setVisibility(busy ? VISIBLE : GONE);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        if (refreshing) {
            // Returning false leaves the gesture with the children while a refresh runs.
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                initialY = lastY = event.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - lastY;
                // A positive dy means the finger moved down; the drag starts only if the matching
                // edge is ready, and the first move that qualifies decides the direction.
                if (!beingDragged && Math.abs(dy) > touchSlop) {
                    if (dy > 0 && isReadyForPullDown()) {
                        currentPull = PULL_DOWN;
                        beingDragged = true;
                    } else if (dy < 0 && isReadyForPullUp()) {
                        currentPull = PULL_UP;
                        beingDragged = true;
                    }
                    lastY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                break;
        }
        // Once this is true, the child gets a cancel and the later moves of this gesture go to
        // onTouchEvent.
        return beingDragged;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (refreshing) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                initialY = lastY = event.getY();
                // Asks for the rest of the gesture only when the view sits at an edge.
                return isReadyForPullDown() || isReadyForPullUp();
            case MotionEvent.ACTION_MOVE:
                if (beingDragged) {
                    lastY = event.getY();
                    pull();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (beingDragged) {
                    beingDragged = false;
                    release();
                    return true;
                }
                break;
        }
        return false;
    }

    private void pull() {
        // Distance is measured from the down position: a finger 120 px below initialY gives
        // round(-120 / 2) = -60, which scrolls the content down and uncovers 60 px of header.
        int scroll = Math.round((initialY - lastY) / FRICTION);
        if (currentPull == PULL_DOWN) {
            // Clamped so that moving back past the start stops at 0 instead of uncovering the
            // footer.
            scroll = Math.min(0, scroll);
            setLoadingState(headerView, -scroll >= loadingHeight
                    ? R.string.pull_to_refresh_release_label : R.string.pull_to_refresh_pull_label, false);
        } else {
            scroll = Math.max(0, scroll);
            setLoadingState(footerView, scroll >= loadingHeight
                    ? R.string.pull_to_refresh_release_label : R.string.pull_to_refresh_pull_up_label, false);
        }
        scrollTo(0, scroll);
    }

    private void release() {
        // A pull short of a full row snaps back; with loadingHeight 112 the finger must travel at
        // least 224 px.
        if (Math.abs(getScrollY()) < loadingHeight) {
            scrollTo(0, 0);
            currentPull = PULL_NONE;
            return;
        }
        // Set before the listeners run, so touches are ignored until onRefreshComplete.
        refreshing = true;
        if (currentPull == PULL_DOWN) {
            // Parks the header fully in view with its progress shown, then tells each listener
            // that is set.
            scrollTo(0, -loadingHeight);
            setLoadingState(headerView, R.string.pull_to_refresh_refreshing_label, true);
            if (onPullListener != null) {
                onPullListener.onPullDownToRefresh();
            }
            if (onPageRefreshListener != null) {
                onPageRefreshListener.onLoadPrevious();
            }
        } else {
            scrollTo(0, loadingHeight);
            setLoadingState(footerView, R.string.pull_to_refresh_refreshing_label, true);
            if (onPullListener != null) {
                onPullListener.onPullUpToRefresh();
            }
            if (onPageRefreshListener != null) {
                onPageRefreshListener.onLoadMore();
            }
        }
    }
}
