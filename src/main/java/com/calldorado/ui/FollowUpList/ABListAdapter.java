/*
 * Binds a list of AbItem entries to list rows of two kinds, chosen by getItemViewType: entry type
 * 200 becomes an ad row built from BannerViewSimple, and every other type becomes a text row built
 * from ABEntryView. getView creates a row only when no recycled view is passed in. It caches the
 * row's child views in an ABListAdapterViewHolder stored as the view's tag, then rebinds every
 * field from the current item so a recycled row keeps nothing of its earlier item. Ad rows take
 * the one ad view held by the shared CallerIdActivity's adLoader and move it into the row's
 * container.
 */
package com.calldorado.ui.FollowUpList;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import common.AbItem;

import core.DebugLog;
import core.DimensionUtils;
import core.CallUtils;
import core.ResourceUtils;

import com.calldorado.android.XMLAttributes;
import com.calldorado.ui.CallerIdActivity;
import com.calldorado.ui.ab.ABEntryView;
import com.calldorado.ui.views.CircleImageView;
import com.calldorado.ui.views.CustomRatingBar;

import java.util.ArrayList;

/**
 * List adapter over AbItem items with two row kinds: an ad row for entry type 200 and a text row
 * for every other type.
 */
public class ABListAdapter extends BaseAdapter {

    private Context context = null;
    /**
     * Taken from CallerIdActivity.getInstance() once, at construction; ad rows read its adLoader
     * and hasSurveyItem each time they are bound.
     */
    private CallerIdActivity callerIdActivity;
    /**
     * Kept as passed, not copied; getCount and getItem read it directly, so it must be non-null.
     */
    private ArrayList<AbItem> items = null;

    public ABListAdapter(Context context, ArrayList<AbItem> dataset) {
        this.callerIdActivity = CallerIdActivity.getInstance();
        this.context = context;
        this.items = dataset;
    }

    public int getCount() {
        return this.items.size();
    }

    public Object getItem(int position) {
        return this.items.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot and not the item when the list
        // changes.
        return position;
    }

    /**
     * Maps each item to a view-type index in 0..1, the range getViewTypeCount covers: type 200
     * gives 1 (ad row) and, e.g., type 100 gives 0 (text row). The list hands a recycled view back
     * only for the same index, which is what keeps the tag casts in getView consistent.
     */
    public int getItemViewType(int position) {
        AbItem item = (AbItem) this.items.get(position);
        if (item.type == 200) {
            return 1;
        } else {
            return 0;
        }
    }

    public int getViewTypeCount() {
        return 2;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);

        // Only the holder fields for the row's own kind are filled and the rest stay null, so the
        // binding below must branch on the same type value.
        final ABListAdapterViewHolder holder;
        if (convertView == null) {

            holder = new ABListAdapterViewHolder();

            if (type == 1) { // AD
                convertView = new BannerViewSimple(this.context);
                holder.adContainer = ((BannerViewSimple) convertView).getAdviewContainer();
            } else { // Text display item
                convertView = new ABEntryView(this.context);
                holder.frame = ((ABEntryView) convertView).getAbImageFrame();
                holder.imageView = ((ABEntryView) convertView).getAbImageView();
                holder.titleView = ((ABEntryView) convertView).getAbTitleView();
                holder.descriptionView = ((ABEntryView) convertView).getAbDescriptionView();
                holder.ratingBar = ((ABEntryView) convertView).getAbRatingBar();
                holder.callButton = ((ABEntryView) convertView).getAbCallButton();
            }

            convertView.setTag(holder);
        } else {

            holder = (ABListAdapterViewHolder) convertView.getTag();
        }

        AbItem item = (AbItem) getItem(position);

        // Create text display item
        if (type == 0) {

            // Set image
            holder.imageView.setImageBitmap(ResourceUtils.getBitmap(this.context, 36));

            // Set image frame color
            GradientDrawable drawable = (GradientDrawable) holder.frame.getBackground();
            drawable.setColor(XMLAttributes.getInstance(this.context).abFrameColor1);

            // colorType 1, 2 and 3 pick abFrameColor1 to abFrameColor3; any other value, such as 0
            // or 4, falls back to abFrameColor1.
            switch (item.colorType) {
                case 1: drawable.setColor(XMLAttributes.getInstance(this.context).abFrameColor1); break;
                case 2: drawable.setColor(XMLAttributes.getInstance(this.context).abFrameColor2); break;
                case 3: drawable.setColor(XMLAttributes.getInstance(this.context).abFrameColor3); break;
                default: drawable.setColor(XMLAttributes.getInstance(this.context).abFrameColor1); break;
            }

            // Add title if any
            if ((item.title != null) && (!TextUtils.isEmpty(item.title))) {
                holder.titleView.setText(item.title);
                holder.titleView.setTextColor(XMLAttributes.getInstance(this.context).abTitleTextColor);
            } else {
                holder.titleView.setText("");
            }

            // Add description if any
            if ((item.description != null) && (!TextUtils.isEmpty(item.description))) {
                holder.descriptionView.setText(item.description);
                holder.descriptionView.setTextColor(XMLAttributes.getInstance(this.context).descriptionTextColor);
            } else {
                holder.descriptionView.setText("");
            }

            // Add rating score if any
            if (item.rating > 0) {
                holder.ratingBar.setScore(item.rating);
                holder.ratingBar.setVisibility(View.VISIBLE);
            } else {
                holder.ratingBar.setVisibility(View.GONE);
            }

            // Call button
            holder.callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Start call
                    if ((item.phoneNumber != null) && (!TextUtils.isEmpty(item.phoneNumber))) {
                        DebugLog.log("ABListAdapter", "Item phone number: " + item.phoneNumber);

                        CallUtils.startCall(context, item.phoneNumber);
                    }
                }
            });

            DimensionUtils.setRippleBackground(this.context, holder.callButton, true);
        }

        // Create screen banner ad
        else if (type == 1) {

            // The ad view is placed only when a loader exists, it has produced a view and
            // hasSurveyItem is set; otherwise the row's container keeps whatever it held.
            if (callerIdActivity.adLoader != null) {

                ViewGroup adView = callerIdActivity.adLoader.getAdView();

                if (adView != null) {

                    DebugLog.log("TEST", "adView different from null");

                    if (callerIdActivity.hasSurveyItem) {

                        DebugLog.log("TEST", "inlist");

                        // A view can have only one parent, so the ad view is detached from its
                        // current parent (which can be another ad row) before being added here;
                        // addView throws if the view still has a parent.
                        ViewGroup adParent = (ViewGroup) adView.getParent();
                        if (adParent != null) {
                            adParent.removeView(adView);
                        }

                        // Clearing first leaves the ad view as the container's only child.
                        holder.adContainer.removeAllViews();
                        holder.adContainer.addView(adView);
                    }
                }
            }
        }

        return convertView;
    }

    /**
     * Caches one row's child views so that rebinding skips the lookups; stored as the row view's
     * tag.
     */
    static final class ABListAdapterViewHolder {

        FrameLayout frame = null;
        CircleImageView imageView = null;
        TextView titleView = null;
        TextView descriptionView = null;
        CustomRatingBar ratingBar = null;
        ImageButton callButton = null;

        LinearLayout adContainer = null;
    }
}
