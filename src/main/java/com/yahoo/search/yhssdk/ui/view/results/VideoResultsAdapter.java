/*
 * Binds video search results to RecyclerView rows with title, domain, duration, age and a
 * Glide-loaded thumbnail. The thumbnail becomes clickable only after its image has loaded. A click
 * sends a VideoSearchResult to the listener if one is set, and otherwise opens the video URL in
 * the browser.
 */
package com.yahoo.search.yhssdk.ui.view.results;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.yahoo.search.yhssdk.R;
import com.yahoo.search.yhssdk.data.VideoEntry;
import com.yahoo.search.yhssdk.data.share.VideoSearchResult;
import com.yahoo.search.yhssdk.interfaces.VideoClickListener;
import com.yahoo.search.yhssdk.util.SdkUtils;

import java.util.ArrayList;

public final class VideoResultsAdapter extends RecyclerView.Adapter {

    public ArrayList<VideoEntry> items;
    /**
     * Optional; while it is null, clicks open the browser. It is read at click time, so setting it
     * after binding still applies.
     */
    public VideoClickListener listener;

    public VideoResultsAdapter(final ArrayList<VideoEntry> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.yssdk_video_list_item, parent, false);
        return new VideoResultViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final VideoResultViewHolder viewHolder = (VideoResultViewHolder) holder;
        final VideoEntry item = items.get(position);
        viewHolder.titleView.setText(item.title);
        viewHolder.domainView.setText(item.domain);
        viewHolder.durationView.setText(item.duration);
        viewHolder.ageView.setText(item.age);
        final Context context = viewHolder.thumbView.getContext();
        // A recycled holder still has the previous item's listener, so it is removed until this
        // item's image is ready.
        viewHolder.thumbView.setOnClickListener(null);
        // The thumbnail click listener is attached once the image has loaded.
        Glide.with(context)
                .load(item.hasLargeThumb ? item.largeThumbUrl : item.thumbUrl).centerCrop()
                .listener(new RequestListener() {
                    @Override
                    public boolean onResourceReady(Object o, Object o2, Target
                            target, boolean b,
                                                   boolean b2) {
                        // The click handler uses the item and context captured for this bind.
                        viewHolder.thumbView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (listener == null) {
                                    SdkUtils.openInBrowser(context, item.url);
                                } else {
                                    // The result carries URL, title, duration and age; the domain
                                    // is not included.
                                    VideoSearchResult result = new VideoSearchResult(item.url);
                                    result.setTitle(item.title);
                                    result.setDuration(item.duration);
                                    result.setAge(item.age);
                                    listener.onVideoSelected(result);
                                }
                            }
                        });
                        // Returning false lets Glide put the image into the view itself.
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, Object o, Target target, boolean b) {
                        // Returning false keeps Glide's normal failure handling. No click listener
                        // is attached, so a thumbnail that failed to load cannot be clicked.
                        return false;
                    }
                }).into(viewHolder.thumbView);
    }

    /**
     * Caches each row's child views so that binding does not search for them again.
     */
    final class VideoResultViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView domainView;
        TextView durationView;
        ImageView thumbView;
        TextView ageView;

        public VideoResultViewHolder(View v) {
            super(v);
            titleView = (TextView) v.findViewById(R.id.video_title);
            domainView = (TextView) v.findViewById(R.id.domain);
            durationView = (TextView) v.findViewById(R.id.duration);
            thumbView = (ImageView) v.findViewById(R.id.video);
            ageView = (TextView) v.findViewById(R.id.age);
        }
    }
}
