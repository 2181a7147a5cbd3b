/*
 * Shows local search results in a list. It issues a LocalSearchCommand through the shared
 * CommandExecutor when the fragment resumes with a non-empty "search_query" argument, and again
 * when scrolling nears the end of the list. Every command is built from the same query with no
 * offset. Each non-empty result is appended after the current items with a range-insert
 * notification. The loading flag is set when a command is issued and cleared in onResult and
 * onError, which stops the scroll listener from stacking requests. Unlike the image screen,
 * onResume makes no network check, and onResult hides the progress bar only through the no-results
 * message.
 */
package com.yahoo.search.yhssdk.ui.view.results2;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yahoo.search.yhssdk.R;
import com.yahoo.search.yhssdk.data.SearchAssistResult;
import com.yahoo.search.yhssdk.data.SuggestionQuery;
import com.yahoo.search.yhssdk.interfaces.ResultListener;
import com.yahoo.search.yhssdk.model.CommandExecutor;
import com.yahoo.search.yhssdk.model.LocalSearchCommand;
import com.yahoo.search.yhssdk.ui.view.results.LocalResultsAdapter;

import java.util.ArrayList;

/**
 * Fragment to display local results.
 */

public final class LocalResultsFragment extends BaseResultsFragment implements ResultListener {
    /**
     * Held per instance. It is set while a local search is outstanding and cleared on results or
     * error.
     */
    private boolean loading = false;


    // indicates that when the maxItemCount is approaching, the onScroll will fire and get next set
    private int threshold = 2;
    /**
     * Set in onResume and reused by every command, including those the scroll listener triggers.
     */
    private SuggestionQuery query = null;
    private LocalResultsAdapter adapter;
    private int lastVisibleItemPosition;
    /**
     * Item count seen on the last scroll.
     */
    private int itemCount;
    private LinearLayoutManager layoutManager;


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // No scroll view is looked up here, so scrollView stays null and the base class skips it.
        View rootView = inflater.inflate(R.layout.yssdk_fragment_local, container, false);
        progressBar = (ProgressBar) rootView.findViewById(R.id.yssdk_progress);
        errorView = (TextView) rootView.findViewById(R.id.content_error);
        styleProgressBar();
        recyclerView = (RecyclerView) rootView.findViewById(R.id.local_list);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new LocalScrollListener());
        return rootView;
    }

    private void loadLocalResults() {

        // The command gets only the context, this fragment as result listener, and the query; no
        // start position is passed.
        LocalSearchCommand localSearchCommand = new LocalSearchCommand(getContext(), this, query);
        CommandExecutor.getInstance().execute(localSearchCommand);
    }


    @Override
    public void onResume() {
        super.onResume();
        if (getArguments() != null) {
            SuggestionQuery q = getArguments().getParcelable("search_query");
            if (!TextUtils.isEmpty(q.queryText)) {
                query = q;
                // reset the adapter for a new query
                if (adapter != null) {
                    // Clearing in place keeps the same adapter attached, so the next onResult
                    // takes the append branch. notifyDataSetChanged redraws the now empty list
                    // before the new results arrive.
                    adapter.items.clear();
                    adapter.notifyDataSetChanged();
                }
                loadLocalResults();
                loading = true;
            }
        }
    }

    @Override
    public void onResult(final SearchAssistResult results) {

        ArrayList items = results.items;

        if ((results != null) && (items != null) && (items.size() > 0)) {
            if (adapter == null) {
                // The first non-empty page creates the adapter around the received list and
                // attaches it.
                adapter = new LocalResultsAdapter(items);
                recyclerView.setAdapter(adapter);
            } else {
                // The insert starts at the current end of the list. The notified range is the
                // size of the page received.
                int start = adapter.items.size();
                adapter.items.addAll(items);
                // For example, with 10 items shown and a page of 10 received, items are inserted
                // at positions 10 through 19.
                adapter.notifyItemRangeInserted(start, items.size());
            }
        } else if (adapter == null || adapter.items.isEmpty()) {
            // An empty page shows the no-results message only when no items are displayed.
            super.showNoResults(query.queryText);

        }
        // Cleared after every result, so the scroll listener may request more.
        loading = false;
    }

    @Override
    public void onError(final int errorCode, final String error) {

        super.showError(error);
        // Cleared on error too, so a later scroll can try again.
        loading = false;

    }

    final class LocalScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
            Log.v(VideoResultsFragment.class.getSimpleName(), dx + " " + dy);
            // The item count is taken from the layout manager on every scroll event.
            itemCount = layoutManager.getItemCount();
            lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

            // A load starts only while the list holds at most 50 items and the last visible
            // position is within threshold of the end. With 30 items, reaching position 28 gives
            // 30 <= 30 and triggers a load.
            if (!loading && itemCount <= 50) {
                if (itemCount <= lastVisibleItemPosition + threshold) {
                    int start = itemCount;
                    loadLocalResults();
                    loading = true;
                }
            }
        }

        @Override
        public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {

        }
    }
}
