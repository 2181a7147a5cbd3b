package com.android.inputmethod.latin.kkuirearch.views.paging.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.AbsListView;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

/**
 * A grid with header and footer views that asks its Pagingable for more items when it is
 * scrolled to the end. A LoadingView footer shows the loading state while more items may come.
 */
public class PagingGridView extends GridViewWithHeaderAndFooter {

    public interface Pagingable {
        void onLoadMoreItems();
    }

    private final LoadingView loadingView;
    private boolean footerAdded;
    private boolean hasMoreItems;
    private Pagingable pagingableListener;
    private OnScrollListener onScrollListener;

    public PagingGridView(Context context) {
        this(context, null);
    }

    public PagingGridView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.gridViewStyle);
    }

    public PagingGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadingView = new LoadingView(context);
        addFooterView(loadingView);
        footerAdded = true;
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (onScrollListener != null) {
                    onScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                if (onScrollListener != null) {
                    onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                        && hasMoreItems && !loadingView.isLoading && pagingableListener != null) {
                    loadingView.isLoading = true;
                    pagingableListener.onLoadMoreItems();
                }
            }
        });
    }

    public LoadingView getLoadingView() {
        return loadingView;
    }

    public void setPagingableListener(Pagingable pagingableListener) {
        this.pagingableListener = pagingableListener;
    }

    /**
     * Ends the current loading. With more items the loading footer shows and the next scroll to
     * the end loads again; without, the footer is removed.
     */
    public void setHasMoreItems(boolean hasMoreItems) {
        this.hasMoreItems = hasMoreItems;
        loadingView.isLoading = false;
        if (hasMoreItems) {
            if (!footerAdded) {
                // A removed footer stays in the wrapper the grid made for it.
                if (loadingView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) loadingView.getParent()).removeView(loadingView);
                }
                addFooterView(loadingView);
                footerAdded = true;
            }
            loadingView.showLoading();
        } else if (footerAdded) {
            removeFooterView(loadingView);
            footerAdded = false;
        }
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        onScrollListener = listener;
    }
}
