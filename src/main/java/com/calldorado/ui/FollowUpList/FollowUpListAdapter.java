/*
 * Binds FollowUpItem entries to list rows of three kinds, chosen by getItemViewType. Type 210
 * becomes a re-engagement row, type 200 an ad row, and all other types a text row, in which type
 * 180 is styled as a section header. getView builds a row only when no recycled view is given,
 * keeps its child views in a FollowUpViewHolder tag, and rebinds the row from the current item. Ad
 * rows move the one ad view of the shared CallerIdActivity's adLoader into their container, and
 * type-100 text rows show that activity's getAddress(0) instead of the item text.
 */
package com.calldorado.ui.FollowUpList;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import common.FollowUpItem;

import core.DebugLog;
import core.DimensionUtils;

import com.calldorado.android.XMLAttributes;
import com.calldorado.ui.CallerIdActivity;

import java.util.ArrayList;

public class FollowUpListAdapter extends BaseAdapter {
    private ArrayList<FollowUpItem> items = null;
    private Context context = null;
    /**
     * Looked up once, at construction; read at bind time for adLoader, hasSurveyItem and
     * getAddress(0).
     */
    private CallerIdActivity callerIdActivity;

    /**
     * dataSet must be non-null: its size is logged here and read by getCount. It is kept, not
     * copied.
     */
    public FollowUpListAdapter(Context context, ArrayList<FollowUpItem> dataSet) {
        this.callerIdActivity = CallerIdActivity.getInstance();
        DebugLog.log("FollowUpListAdapter", "dataset.size = " + dataSet.size());
        this.context = context;
        this.items = dataSet;
    }

    public int getCount() {
        return this.items.size();
    }

    public Object getItem(int position) {
        return this.items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns 0 to 2, matching getViewTypeCount of 3: 210 gives 2, 200 gives 1, and 180 or 100
     * give 0, so section headers and plain items share the text-row views.
     */
    public int getItemViewType(int position) {
        FollowUpItem item = (FollowUpItem) this.items.get(position);
        if (item.type == 210) {
            return 2;
        } else if (item.type == 200) {
            return 1;
        } else {
            return 0;
        }
    }

    public int getViewTypeCount() {
        return 3;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);

        FollowUpViewHolder holder;
        // The list hands back only views of the same type index, so a recycled view's tag holds a
        // holder filled for this row's kind.
        if (convertView == null) {
            holder = new FollowUpViewHolder();

            if (type == 1) {
                convertView = new BannerViewSimple(this.context);
                holder.adContainer = ((BannerViewSimple) convertView).getAdviewContainer();
            } else if (type == 2) {
                convertView = new ReEngagementItemView(this.context);
                holder.itemRow = ((ReEngagementItemView) convertView).getItemRow();
                holder.reEngageImage = ((ReEngagementItemView) convertView).getImageView();
                holder.reEngageHeader = ((ReEngagementItemView) convertView).getTextHeaderView();
                holder.reEngageBanner = ((ReEngagementItemView) convertView).getBannerImageView();
            } else {
                convertView = new FollowUpListItemView(this.context);
                holder.icon = ((FollowUpListItemView) convertView).getImageView();
                holder.headerView = ((FollowUpListItemView) convertView).getTextHeaderView();
                holder.descriptionView = ((FollowUpListItemView) convertView).getTextDescriptionView();
            }

            convertView.setTag(holder);
        } else {
            holder = (FollowUpViewHolder) convertView.getTag();
        }

        FollowUpItem item = (FollowUpItem) getItem(position);

        if (type == 0) {
            // Section headers hide the icon with INVISIBLE, which keeps its space so the header
            // text has the same indent as other rows, and they set a plain background color; other
            // rows call setRippleBackground on the row and use the normal text color.
            if (item.type == 180) {
                holder.icon.setVisibility(View.INVISIBLE);
                holder.headerView.setTextColor(XMLAttributes.getInstance(this.context).sectionHeaderTextColor);
                convertView.setBackgroundColor(XMLAttributes.getInstance(this.context).sectionHeaderBackgroundColor);
            } else {
                holder.icon.setVisibility(View.VISIBLE);

                DimensionUtils.setRippleBackground(this.context, convertView, false);

                holder.headerView.setTextColor(XMLAttributes.getInstance(this.context).followUpTextColor);
            }

            // Image view
            if ((item.icon != null)) {
                holder.icon.setImageBitmap(item.icon);
            } else {
                holder.icon.setImageDrawable(null);
            }

            // Tint image view
            if (holder.icon.getDrawable() != null) {
                DimensionUtils.tintImageView(holder.icon,
                        XMLAttributes.getInstance(this.context).followUpIconTintColor);
            }

            // Header
            if ((item.text != null) && (!TextUtils.isEmpty(item.text))) {
                // Reached only when item.text is non-empty. Type 100 shows the activity's
                // getAddress(0) instead, or "" when that is null. Every type hides the
                // description line.
                switch (item.type) {
                    case 100:
                        holder.descriptionView.setVisibility(View.GONE);
                        holder.headerView.setText(callerIdActivity.getAddress(0) != null ? callerIdActivity.getAddress(0) : "");
                        break;
                    default:
                        holder.descriptionView.setVisibility(View.GONE);
                        holder.headerView.setText(item.text);
                        break;
                }
            } else {
                holder.headerView.setText("");
            }

            // setOnClickListener also marks the row clickable; the handler itself does nothing.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        } else if (type == 1) {
            // The ad view is moved here only when a loader exists, it has a view and hasSurveyItem
            // is set; otherwise the container keeps its current children.
            if (callerIdActivity.adLoader != null) {

                ViewGroup adView = callerIdActivity.adLoader.getAdView();

                if (adView != null) {
                    DebugLog.log("TEST", "adView different from null");
                    if (callerIdActivity.hasSurveyItem) {

                        DebugLog.log("TEST", "inlist");
                        // Remove view from any other parents to prevent crash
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
        } else if (type == 2) {
            // hasRichMedia switches the row to the banner image alone. The other branch shows icon
            // and header instead. Both branches set all three visibilities, so a recycled row
            // never keeps the other layout.
            if (item.hasRichMedia) {
                holder.reEngageImage.setVisibility(View.GONE);
                holder.reEngageHeader.setVisibility(View.GONE);
                holder.reEngageBanner.setVisibility(View.VISIBLE);

                // A rich-media item without a bitmap shows an empty banner rather than an image
                // left over from a recycled row.
                if (item.richMediaBitmap != null) {
                    holder.reEngageBanner.setImageBitmap(item.richMediaBitmap);
                } else {
                    holder.reEngageBanner.setImageDrawable(null);
                }
            } else {
                // Only the icon-and-header layout gets the ripple background on itemRow; the
                // rich-media branch leaves that background as it is.
                DimensionUtils.setRippleBackground(this.context, holder.itemRow, false);

                holder.reEngageImage.setVisibility(View.VISIBLE);
                holder.reEngageHeader.setVisibility(View.VISIBLE);
                holder.reEngageBanner.setVisibility(View.GONE);

                if (item.icon != null) {
                    holder.reEngageImage.setImageBitmap(item.icon);
                } else {
                    holder.reEngageImage.setImageDrawable(null);
                }

                // Tint image view
                if (holder.reEngageImage.getDrawable() != null) {
                    DimensionUtils.tintImageView(holder.reEngageImage,
                            XMLAttributes.getInstance(this.context).followUpIconTintColor);
                }

                // Header
                if ((item.text != null) && (!TextUtils.isEmpty(item.text))) {
                    holder.reEngageHeader.setTextColor(XMLAttributes.getInstance(this.context).followUpTextColor);
                    holder.reEngageHeader.setText(item.text);
                }
            }
        }

        return convertView;
    }

    /**
     * One holder type serves all three row kinds: only the fields of the kind that created the
     * view are set, and the rest stay null.
     */
    static final class FollowUpViewHolder {

        // Item view
        ImageView icon = null;
        TextView headerView = null;
        TextView descriptionView = null;

        // Ad view
        LinearLayout adContainer = null;

        // Re-engage
        FrameLayout itemRow = null;
        ImageView reEngageImage = null;
        TextView reEngageHeader = null;
        ImageView reEngageBanner = null;
    }
}
