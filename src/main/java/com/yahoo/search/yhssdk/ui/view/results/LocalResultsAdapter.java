/*
 * Binds a list of local business results to RecyclerView rows. Each row shows the name, a rating
 * for yelp or yahoo entries that have an id, review count, price symbol, distance in miles,
 * address, open status and a thumbnail. Rows are recycled, so every optional field is either
 * filled or cleared on each bind, and no value from an earlier item remains.
 */
package com.yahoo.search.yhssdk.ui.view.results;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.yahoo.search.yhssdk.R;
import com.yahoo.search.yhssdk.model.LocalResult;
import com.yahoo.search.yhssdk.ui.view.custom.RatingView;
import com.yahoo.search.yhssdk.util.ListItemHelper;

import java.util.ArrayList;

public final class LocalResultsAdapter extends RecyclerView.Adapter {

    /**
     * The adapter reads this public list directly. Code that changes it has to notify the adapter
     * so the rows match.
     */
    public ArrayList<LocalResult> items;

    public LocalResultsAdapter(final ArrayList<LocalResult> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // Passing the parent with false gives the row the parent's layout params but leaves
        // attaching it to the RecyclerView.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.yssdk_local_list_item, parent, false);
        return new LocalResultViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        LocalResultViewHolder viewHolder = (LocalResultViewHolder) holder;
        LocalResult item = items.get(position);
        viewHolder.nameView.setText(item.name);
        String id = item.id;
        String source = item.source;
        // The rating is cleared first because a recycled row may still show the previous item's
        // rating.
        viewHolder.ratingView.setText("");
        if (!TextUtils.isEmpty(id)) {
            // The source name is matched without regard to case. A source other than yelp or yahoo
            // leaves the rating empty.
            if (source.equalsIgnoreCase("yelp")) {
                ListItemHelper.setYelpRating(viewHolder.ratingView, id, viewHolder.ratingView
                        .getContext());
            }
            if (source.equalsIgnoreCase("yahoo")) {
                ListItemHelper.setYahooRating(viewHolder.ratingView, id, viewHolder.ratingView
                        .getContext());
            }
        }
        // Optional fields are written only when non-empty. An empty value clears the row view's
        // text.
        if (!TextUtils.isEmpty(item.reviewCount)) {
            viewHolder.reviewCountView.setText(item.reviewCount);
        } else {
            viewHolder.reviewCountView.setText("");
        }
        if (!TextUtils.isEmpty(item.price)) {
            // price must be a decimal integer string, for example "2", which is passed to
            // getPriceSymbol(2). Any other text makes Integer.parseInt throw
            // NumberFormatException.
            int price = Integer.parseInt(item.price);
            viewHolder.priceView.setText(ListItemHelper.getPriceSymbol(price));
        } else {
            viewHolder.priceView.setText("");
        }
        if (!TextUtils.isEmpty(item.distance)) {
            // The unit is appended as is: "1.2" shows as "1.2mi".
            viewHolder.distanceView.setText(item.distance + "mi");
        } else {
            viewHolder.distanceView.setText("");
        }
        if (!TextUtils.isEmpty(item.address)) {
            viewHolder.addressView.setText(item.address);
        } else {
            viewHolder.addressView.setText("");
        }
        if (!TextUtils.isEmpty(item.isOpen)) {
            // Non-empty open status text is passed to the helper to format.
            ListItemHelper.setOpenStatus(viewHolder.isOpenView, item.isOpen, viewHolder
                    .isOpenView.getContext());
        } else {
            viewHolder.isOpenView.setText("");
        }
        Context context = viewHolder.thumbView.getContext();
        if (!TextUtils.isEmpty(item.imageUrl)) {
            Glide.with(context).load(item.imageUrl).into(viewHolder.thumbView);
        } else {
            // Clearing cancels any Glide load still running for this recycled view, so it cannot
            // write over the default icon.
            Glide.clear(viewHolder.thumbView);
            // Items without an image URL get the default local-result icon.
            viewHolder.thumbView.setImageDrawable(context.getResources().getDrawable(R.drawable.yssdk_local_list_default_icon));
        }
    }

    /**
     * Caches each row's child views so that binding does not search for them again.
     */
    final class LocalResultViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbView;
        TextView nameView;
        private RatingView ratingView;
        TextView reviewCountView;
        TextView priceView;
        private TextView separator1;
        private TextView separator2;
        TextView isOpenView;
        TextView distanceView;
        TextView addressView;
        private TextView typeView;

        public LocalResultViewHolder(View v) {
            super(v);
            thumbView = (ImageView) v.findViewById(R.id.local_result_thumb);
            nameView = (TextView) v.findViewById(R.id.name);
            ratingView = (RatingView) v.findViewById(R.id.rating);
            reviewCountView = (TextView) v.findViewById(R.id.nrating);
            priceView = (TextView) v.findViewById(R.id.symbolic_price);
            separator1 = (TextView) v.findViewById(R.id.separator_1);
            separator2 = (TextView) v.findViewById(R.id.separator_2);
            isOpenView = (TextView) v.findViewById(R.id.isopen);
            distanceView = (TextView) v.findViewById(R.id.distance);
            addressView = (TextView) v.findViewById(R.id.address);
            typeView = (TextView) v.findViewById(R.id.type);
        }
    }
}
