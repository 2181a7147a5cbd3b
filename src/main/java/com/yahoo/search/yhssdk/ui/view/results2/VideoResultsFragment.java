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

import com.yahoo.android.logger.Utils2;
import com.yahoo.search.yhssdk.R;
import com.yahoo.search.yhssdk.data.SearchAssistResult;
import com.yahoo.search.yhssdk.data.SuggestionQuery;
import com.yahoo.search.yhssdk.data.share.VideoSearchResult;
import com.yahoo.search.yhssdk.interfaces.ImageClickListener;
import com.yahoo.search.yhssdk.interfaces.ResultListener;
import com.yahoo.search.yhssdk.interfaces.VideoClickListener;
import com.yahoo.search.yhssdk.model.CommandExecutor;
import com.yahoo.search.yhssdk.model.VideoCommand;
import com.yahoo.search.yhssdk.ui.view.results.VideoResultsAdapter;
import com.yahoo.search.yhssdk.util.SdkUtils;

import java.util.ArrayList;

/**
 * The type Videos results fragment.
 */
public class VideoResultsFragment extends BaseResultsFragment implements VideoClickListener, ResultListener {

    /**
     * Held per instance. It blocks scroll-triggered loads while a
     * request is outstanding and is cleared on results or error.
     */
    private boolean loading = false;


    private LinearLayoutManager layoutManager;
    private View rootView;
    // The minimum amount of items to have below your current scroll position
    // before loading more.
    private int threshold = 2;
    private SuggestionQuery query = null;
    private VideoResultsAdapter adapter;
    private int lastVisibleItemPosition;
    /**
     * Item count seen on the last scroll. It is the base of the next start value.
     */
    private int itemCount;

    /**
     * The listener notified when a video is selected.
     */
    public ImageClickListener listener = null;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.yssdk_fragment_video, container, false);
        progressBar = (ProgressBar) rootView.findViewById(R.id.yssdk_progress);
        errorView = (TextView) rootView.findViewById(R.id.content_error);
        styleProgressBar();
        recyclerView = (RecyclerView) rootView.findViewById(R.id.video_list);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new VideoScrollListener());
        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        if (!Utils2.isNetworkConnected(getContext())) {
            showError(SdkUtils.getNoInternetText(getContext()));
        } else {
            if (getArguments() != null) {
                SuggestionQuery q = getArguments().getParcelable("search_query");
                // Only a non-empty query text starts a load. Otherwise the previous query and list
                // stay as they are.
                if (!TextUtils.isEmpty(q.queryText)) {
                    query = q;
                    // reset the adapter for a new query
                    if (adapter != null) {
                        // Items are cleared in place and the adapter is kept, so later results
                        // append to it.
                        adapter.items.clear();
                        adapter.notifyDataSetChanged();
                    }
                    loadPage(0);
                }
            }
        }
    }

    private void loadPage(final int start) {

        VideoCommand videoCommand = new VideoCommand(getContext(), this, query.queryText);
        // The start value is stored in the command's bitrate field: 0 for the first request,
        // itemCount + 1 when paging.
        videoCommand.bitrate = start;
        CommandExecutor.getInstance().execute(videoCommand);
        loading = true;
    }

    @Override
    public final void onResult(final SearchAssistResult results) {
        // The progress bar is hidden for every result, including an empty one.
        super.hideProgress();
        ArrayList items = results.items;

        if ((results != null) && (items != null) && (items.size() > 0)) {
            if (adapter == null) {
                adapter = new VideoResultsAdapter(items);
                // The adapter is wired to this fragment only if a host listener is set when the
                // first results arrive. Setting listener later does not reach the adapter.
                if (listener != null) { // only when we let the host know
                    adapter.listener = this;
                }
                recyclerView.setAdapter(adapter);
            } else {
                int start = adapter.items.size();
                adapter.items.addAll(items);
                // The notified range starts at the adapter's size before the append and covers
                // the page received.
                adapter.notifyItemRangeInserted(start, items.size());
            }
        } else if (adapter == null || adapter.items.isEmpty()) {
            // Only an empty first page shows the no-results message; an empty later page ends the list.
            super.showNoResults(query.queryText);
        }
        loading = false;
    }

    @Override
    public final void onError(final int errorCode, final String error) {

        super.showError(error);
        // Clearing the flag lets the next scroll request again after a failure.
        loading = false;
    }

    @Override
    public final void onVideoSelected(final VideoSearchResult video) {

        listener.onVideoSelected(video);
    }

    final class VideoScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
            Log.v(VideoResultsFragment.class.getSimpleName(), dx + " " + dy);
            itemCount = layoutManager.getItemCount();
            lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

            // Paging stops once the list holds more than 250 items. With threshold 2, a list of 20
            // whose last visible position is 18 requests from 21.
            if (!loading && itemCount <= 250) {
                if (itemCount <= lastVisibleItemPosition + threshold) {
                    loadPage(itemCount + 1);
                    loading = true;
                }
            }
        }

        @Override
        public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
            Log.v(VideoResultsFragment.class.getSimpleName(), newState + " ");
        }
    }
}
