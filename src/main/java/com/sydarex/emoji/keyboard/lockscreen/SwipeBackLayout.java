package com.sydarex.emoji.keyboard.lockscreen;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds an activity's content. A drag that starts within the edge size of a tracked edge moves
 * the content away from that edge; let go past a third of the way, the activity finishes,
 * otherwise the content springs back.
 */
public class SwipeBackLayout extends FrameLayout {
	public static final int EDGE_LEFT = 1;
	public static final int EDGE_RIGHT = 2;
	public static final int EDGE_TOP = 4;
	public static final int EDGE_BOTTOM = 8;

	private Activity activity;
	private View content;
	private int trackedEdges = EDGE_LEFT;
	private int edgeSize;
	private int dragEdge;
	private float downX;
	private float downY;

	public SwipeBackLayout(Context context) {
		super(context);
		edgeSize = (int) (20 * context.getResources().getDisplayMetrics().density);
	}

	/** Edges are EDGE_LEFT, EDGE_RIGHT, EDGE_TOP and EDGE_BOTTOM, or-ed together. */
	public void setEdgeTrackingEnabled(int edges) {
		trackedEdges = edges;
	}

	/** How far from an edge, in pixels, a drag may start. */
	public void setEdgeSize(int size) {
		edgeSize = size;
	}

	/** Moves the activity's content into this layout. */
	public void attachToActivity(Activity activity) {
		this.activity = activity;
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		View decorChild = decor.getChildAt(0);
		decor.removeView(decorChild);
		addView(decorChild);
		content = decorChild;
		decor.addView(this);
	}

	private int edgeAt(float x, float y) {
		if ((trackedEdges & EDGE_LEFT) != 0 && x < edgeSize) return EDGE_LEFT;
		if ((trackedEdges & EDGE_RIGHT) != 0 && x > getWidth() - edgeSize) return EDGE_RIGHT;
		if ((trackedEdges & EDGE_TOP) != 0 && y < edgeSize) return EDGE_TOP;
		if ((trackedEdges & EDGE_BOTTOM) != 0 && y > getHeight() - edgeSize) return EDGE_BOTTOM;
		return 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
			dragEdge = edgeAt(downX, downY);
		}
		return dragEdge != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (dragEdge == 0 || content == null) {
			return super.onTouchEvent(event);
		}
		float dx = event.getX() - downX;
		float dy = event.getY() - downY;
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				if (dragEdge == EDGE_LEFT) content.setTranslationX(Math.max(0, dx));
				else if (dragEdge == EDGE_RIGHT) content.setTranslationX(Math.min(0, dx));
				else if (dragEdge == EDGE_TOP) content.setTranslationY(Math.max(0, dy));
				else content.setTranslationY(Math.min(0, dy));
				return true;
			case MotionEvent.ACTION_UP:
				boolean horizontal = dragEdge == EDGE_LEFT || dragEdge == EDGE_RIGHT;
				float moved = Math.abs(horizontal ? content.getTranslationX() : content.getTranslationY());
				if (moved > (horizontal ? getWidth() : getHeight()) / 3f) {
					activity.finish();
				} else {
					content.animate().translationX(0).translationY(0).start();
				}
				dragEdge = 0;
				return true;
			case MotionEvent.ACTION_CANCEL:
				content.animate().translationX(0).translationY(0).start();
				dragEdge = 0;
				return true;
			default:
				return true;
		}
	}
}
