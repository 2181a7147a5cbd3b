/*
 * Shows image search results in a vertical list and fetches further pages as the user nears its
 * end. onResume reads the "search_query" argument, clears any existing adapter and requests page 0
 * through an ImageSearchTask on the shared CommandExecutor. onResult builds the ImageGridAdapter
 * on the first non-empty page and appends later pages to it. The loading flag is set when a
 * request is issued and cleared in onResult and onError, which keeps the scroll listener from
 * issuing a second request while one is outstanding. Image selections from the adapter are
 * forwarded to the public listener.
 */
package com.yahoo.search.yhssdk.ui.view.results2;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yahoo.android.logger.Utils2;
import com.yahoo.search.yhssdk.R;
import com.yahoo.search.yhssdk.data.SearchAssistResult;
import com.yahoo.search.yhssdk.data.SuggestionQuery;
import com.yahoo.search.yhssdk.data.share.ImageSearchResult;
import com.yahoo.search.yhssdk.interfaces.ImageClickListener;
import com.yahoo.search.yhssdk.interfaces.ImageSelectionListener;
import com.yahoo.search.yhssdk.interfaces.ResultListener;
import com.yahoo.search.yhssdk.model.CommandExecutor;
import com.yahoo.search.yhssdk.model.ImageSearchTask;
import com.yahoo.search.yhssdk.ui.view.grid.ImageGridAdapter;
import com.yahoo.search.yhssdk.util.SdkUtils;

import java.util.ArrayList;

/**
 * The type Image results fragment.
 */
public final class ImageResultsFragment extends BaseResultsFragment implements ImageSelectionListener, ResultListener {

    /**
     * Held per instance. It blocks scroll-triggered loads while a page request is outstanding.
     */
    private boolean loading = false;
    /**
     * The Adapter.
     */
    protected ImageGridAdapter adapter;
    private View rootView;
    // indicates that when the maxItemCount is approaching, the onScroll will fire and get next set
    private int threshold = 2;
    // reqd use parameter to the ResultsAdapter
    private SuggestionQuery query = null;
    /**
     * This is the adapter size sampled on each scroll. It serves as the insert offset for appended
     * items and as the base of the next page value.
     */
    private int loadedCount;
    private LinearLayoutManager layoutManager;
    private int lastVisibleItemPosition;

    /**
     * The listener notified when an image is selected.
     */
    public ImageClickListener listener = null;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.yssdk_fragment_image, container, false);
        errorView = (TextView) rootView.findViewById(R.id.content_error);
        progressBar = (ProgressBar) rootView.findViewById(R.id.yssdk_progress);
        styleProgressBar();
        recyclerView = (RecyclerView) rootView.findViewById(R.id.image_list);
        // The list's own size does not depend on its content, so RecyclerView can skip a full
        // relayout when items are inserted.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new ImageScrollListener());
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // With no connection, the error text replaces the list and no request is made.
        if (!Utils2.isNetworkConnected(getContext())) {
            showError(SdkUtils.getNoInternetText(getContext()));
        } else {
            if (getArguments() != null) {
                SuggestionQuery q = getArguments().getParcelable("search_query");
                // An empty query leaves the current list untouched and issues no request.
                if (!TextUtils.isEmpty(q.queryText)) {
                    query = q;
                    // reset the adapter for a new query
                    if (adapter != null) {
                        // The adapter is cleared but kept, so the next onResult appends to
                        // it instead of building a new one.
                        adapter.clear();
                    }
                    loadPage(0);
                }
            }
        }
    }

    private void loadPage(final int start) {

        ImageSearchTask imageSearchTask = new ImageSearchTask(getContext(), this, query.queryText);
        // The start value is passed as the task's page field: 0 for the first page, and
        // loadedCount + 1 for later pages.
        imageSearchTask.page = start;
        CommandExecutor.getInstance().execute(imageSearchTask);
        loading = true;
    }

    @Override
    public void onResult(final SearchAssistResult results) {
        super.hideProgress();
        ArrayList items = results.items;

        if ((results != null) && (items != null) && (items.size() > 0)) {

            if (adapter == null) {
                // first load
                adapter = new ImageGridAdapter(getContext(), query, items);

                // The fragment becomes the adapter's click handler only when a host listener
                // exists. onImageSelected calls the listener directly, so it must not be reached
                // without one.
                if (listener != null) { // only when we let the host know
                    adapter.clickListener = this;
                }
                recyclerView.setAdapter(adapter);

            } else {
                // Later pages are appended at loadedCount, the adapter size the scroll listener
                // last recorded.
                adapter.addItems("", items, loadedCount);
            }
        } else if (adapter == null || adapter.items.isEmpty()) {
            // Only an empty first page shows the no-results message; an empty later page ends the list.
            super.showNoResults(query.queryText);
        }
        // Clearing the flag on every result, empty or not, lets the next scroll request another
        // page.
        loading = false;
    }

    @Override
    public void onError(int errorCode, String error) {
        super.showError(error);
        // The flag is also cleared on error, so scrolling can retry after the error is shown.
        loading = false;
    }


    @Override
    public void onImageSelected(final ImageSearchResult image) {

        listener.onImageSelected(image);
    }


    final class ImageScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
            int itemCount = layoutManager.getItemCount();
            loadedCount = adapter.items.size();
            lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

            if (!loading && loadedCount <= 250) {
                // A page is requested when no more than threshold items remain past the last
                // visible one, and only while at most 250 items are loaded. With 20 items and
                // threshold 2, the last visible position reaching 18 gives 20 <= 20, so page value
                // 21 (loadedCount + 1) is requested.
                if (itemCount <= lastVisibleItemPosition + threshold) {
                    loadPage(loadedCount + 1);
                    loading = true;
                }
            }
        }

        @Override
        public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {

        }
    }
}
