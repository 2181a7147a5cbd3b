package com.android.inputmethod.latin.kkuirearch.views.paging.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.brinefen.keyboard.R;

/**
 * The footer of a PagingGridView. It shows one state at a time: loading (a progress bar), no more
 * items, loading failed or no network.
 */
public class LoadingView extends FrameLayout {
    public final View loadingProgress;
    public final View noMoreView;
    public final View failedView;
    public final View noNetworkView;
    /** True while the grid waits for the next page. */
    public boolean isLoading;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.paging_loading_view, this, true);
        loadingProgress = findViewById(R.id.paging_loading_progress);
        noMoreView = findViewById(R.id.paging_no_more);
        failedView = findViewById(R.id.paging_failed);
        noNetworkView = findViewById(R.id.paging_no_network);
    }

    /** Shows the progress bar alone. */
    public void showLoading() {
        show(loadingProgress);
    }

    /** Shows the "no more" text alone and ends the loading. */
    public void showNoMore() {
        show(noMoreView);
    }

    private void show(View shown) {
        loadingProgress.setVisibility(shown == loadingProgress ? VISIBLE : GONE);
        noMoreView.setVisibility(shown == noMoreView ? VISIBLE : GONE);
        failedView.setVisibility(GONE);
        noNetworkView.setVisibility(GONE);
    }
}
