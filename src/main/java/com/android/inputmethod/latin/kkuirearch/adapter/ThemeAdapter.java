/*
 * Lays out online themes two per list row, each half showing a shortened title, a Glide-loaded
 * preview, a tag and a download area. getCount turns n themes into rows, getItem returns the pair
 * for a row, and createView binds both halves and hides the right half when it has no theme.
 * Tapping a preview opens a theme details screen, or a link built from the package name when the
 * theme asks for that. Tapping a download area opens a download link when the device is online.
 * The source string decides tag handling and which analytics event fires.
 */
package com.android.inputmethod.latin.kkuirearch.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.inputmethod.latin.kkuirearch.ThemeDetailsActivity;
import com.android.inputmethod.latin.kkuirearch.ThemeDetailsNewActivity;
import com.bumptech.glide.Glide;
import com.common.firebase.config.RemoteConfigManager;
import com.brinefen.keyboard.R;
import com.miriria.ads.CampaignUtils;
import com.miriria.promotion.entity.OnlineThemeInfo;
import com.miriria.promotion.util.PromotionUtils;
import emoji.keyboard.emoticonkeyboard.extras.EventTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Packs two themes into each list row, left and right. items and themes hold the same list passed
 * to the constructor.
 */
public final class ThemeAdapter extends ListAdapter2<OnlineThemeInfo>
{
    /**
     * Same list object as items; createView and the right-half tap handler read its size to find
     * the half-empty last row.
     */
    public List<OnlineThemeInfo> themes;
    /**
     * Names the screen hosting the list. categoryDetailFragment leaves tag visibility untouched,
     * and featuredThemeFragment or popularThemeFragment pick the event sent on clicks; any other
     * value sends no event.
     */
    public String source;
    
    public ThemeAdapter(Context context, List<OnlineThemeInfo> items, String source)
    {
        super(context, items);
        this.themes = items;
        this.source = source;
    }

    @Override
    public final int getCount()
    {
        // Rounds up: 5 themes give 5 / 2 + 1 = 3 rows, 4 themes give 2 rows, and one theme falls
        // into this odd case as 1 / 2 + 1 = 1 row. A null or empty list gives 0.
        if (items != null && !items.isEmpty() && items.size() % 2 == 1)
        {
            return items.size() / 2 + 1;
        }
        else if (items != null && !items.isEmpty() && items.size() == 1)
            return items.size();
        else if (items != null && !items.isEmpty() && items.size() % 2 == 0)
            return items.size() / 2;
        else
            return 0;
    }

    @Override
    public final Object getItem(int position)
    {
        // Reuses the one shared rowItems list, so each call overwrites the pair returned by the
        // previous call; callers must read both entries before calling again.
        rowItems.clear();
        rowItems.add(items.get(position * 2));
        // On the last row of an odd count the right slot is null. With 5 themes, row 2 holds
        // items[4] and null.
        if (items.size() % 2 == 1 && position == this.getCount() - 1)
            rowItems.add(null);
        else if (items.size() == 1)
            rowItems.add(null);
        else
            rowItems.add(items.get(position * 2 + 1));
        return rowItems;
    }

    @Override
    public final View createView(final int position, View convertView, ViewGroup parent)
    {
        ThemeGridViewHolder holder;
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.online_theme_grid_item_container, parent, false);
            holder = new ThemeGridViewHolder();
            holder.leftName = (TextView) convertView.findViewById(R.id.name_left_item);
            holder.leftPreview = (ImageView) convertView.findViewById(R.id.theme_left_preview);
            holder.leftTag = (ImageView) convertView.findViewById(R.id.theme_left_tag);
            holder.leftDownload = (RelativeLayout) convertView.findViewById(R.id.relative_download_left_item);
            holder.rightName = (TextView) convertView.findViewById(R.id.name_right_item);
            holder.rightPreview = (ImageView) convertView.findViewById(R.id.theme_right_preview);
            holder.rightTag = (ImageView) convertView.findViewById(R.id.theme_right_tag);
            holder.rightDownload = (RelativeLayout) convertView.findViewById(R.id.relative_download_right_item);
            holder.leftContent = (RelativeLayout) convertView.findViewById(R.id.left_item_theme_content);
            holder.rightContent = (RelativeLayout) convertView.findViewById(R.id.right_item_theme_content);
            convertView.setTag(holder);

        }
        else
        {
            holder = (ThemeGridViewHolder) convertView.getTag();
        }

        // For categoryDetailFragment the tags keep whatever visibility the inflated or recycled
        // row already had.
        if(!"categoryDetailFragment".equals(source)){
            if (position == 0)
            {
                holder.leftTag.setVisibility(View.VISIBLE);
                holder.rightTag.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.leftTag.setVisibility(View.GONE);
                holder.rightTag.setVisibility(View.GONE);
            }
        }

        // The cast holds because getItem returns rowItems, an ArrayList. Both entries are read
        // right away, before anything calls getItem again.
        List<OnlineThemeInfo> rowThemes = (ArrayList<OnlineThemeInfo>) this.getItem(position);

        final OnlineThemeInfo leftInfo = rowThemes.get(0);
        // When the left slot is null, the left name and preview keep whatever a recycled row last
        // showed.
        if (leftInfo != null && holder.leftName != null && holder.leftPreview != null)
        {
            String left_name = leftInfo.title;
            // Shows the first two whitespace-separated words of the title, or the single word
            // when there is only one. For example, "Neon Blue Glow" shows "Neon Blue".
            String[] textLeft = left_name.split("\\s+");
            holder.leftName.setText(textLeft.length > 1 ? textLeft[0] + " " + textLeft[1] : textLeft[0]);
            Glide.with(context).load(Uri.parse(leftInfo.icon))
                    .placeholder(R.drawable.image_loaded_by_default).error(R.drawable.image_loaded_by_default).into(holder.leftPreview);
        }

        final OnlineThemeInfo rightInfo = rowThemes.get(1);
        // A null right slot skips binding and leaves a recycled row's old content in the right
        // views; the visibility block below hides them on the last odd row.
        if (rightInfo != null && holder.rightName != null && holder.rightPreview != null)
        {
            String right_name = rightInfo.title;
            String[] textRight = right_name.split("\\s+");
            holder.rightName.setText(textRight.length > 1 ? textRight[0] + " " + textRight[1] : textRight[0]);
            Glide.with(context).load(Uri.parse(rightInfo.icon))
                    .placeholder(R.drawable.image_loaded_by_default).error(R.drawable.image_loaded_by_default).into(holder.rightPreview);
        }

        // Hides the right half on the last row of an odd count. INVISIBLE keeps the half's space
        // in the layout, and the else branch makes the half visible again when a row is recycled.
        if (themes.size() % 2 == 1 && position == this.getCount() - 1)
        {
            holder.rightName.setVisibility(View.INVISIBLE);
            holder.rightPreview.setVisibility(View.INVISIBLE);
            holder.rightContent.setVisibility(View.INVISIBLE);
        }
        else
        {
            holder.rightName.setVisibility(View.VISIBLE);
            holder.rightPreview.setVisibility(View.VISIBLE);
            holder.rightContent.setVisibility(View.VISIBLE);
        }

        if (themes.size() == 1)
        {
            holder.rightName.setVisibility(View.INVISIBLE);
            holder.rightPreview.setVisibility(View.INVISIBLE);
            holder.rightContent.setVisibility(View.INVISIBLE);
        }

        // Read from remote config on every bind; the value "1" sends preview taps to
        // ThemeDetailsNewActivity, and any other value sends them to ThemeDetailsActivity.
        final String detailSwitch = RemoteConfigManager.getInstance().
                remoteConfig.getString("theme_detail_switch");
        // Listeners are replaced on every bind, so a recycled row does not act for its old theme;
        // each one captures this bind's leftInfo or rightInfo and position.
        holder.leftPreview.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View v)
            {
                if(leftInfo == null)
                {
                    return;
                }

                // 此字段为true时，直接走google play
                if ("true".equals(leftInfo.direct_google_play))
                {
                    try
                    {
                        // Any exception while building or opening the link is printed and dropped,
                        // so the tap simply has no effect.
                        CampaignUtils.openLink(context, CampaignUtils.buildLink(leftInfo.package_name,
                                context.getResources().getString(R.string.online_theme_new_utm_campaign)));
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    Intent intent;
                    if("1".equals(detailSwitch))
                    {
                        intent = new Intent(context, ThemeDetailsNewActivity.class);
                    }
                    else
                    {
                        intent = new Intent(context, ThemeDetailsActivity.class);
                    }
                    // The details screen receives title, url, package_name and category as extras
                    // under these keys.
                    intent.putExtra("title", leftInfo.title);
                    intent.putExtra("url", leftInfo.url);
                    intent.putExtra("package_name", leftInfo.package_name);
                    intent.putExtra("category", leftInfo.category);
                    context.startActivity(intent);

                    // Only the featured and popular sources log an event, and it is logged after
                    // the activity start is requested.
                    if ("featuredThemeFragment".equals(source))
                    {
                        EventTracker.trackEvent(context, "Featured_Theme_Clicked");
                    }
                    else if ("popularThemeFragment".equals(source))
                    {
                        EventTracker.trackEvent(context, "Top_Theme_Clicked");
                    }
                }
            }
        });

        holder.rightPreview.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public final void onClick(View v)
            {
                // Ignores taps on the hidden right half of a last odd row, where the slot holds no
                // theme.
                if (themes.size() % 2 == 1 && position == ThemeAdapter.this.getCount() - 1)
                    return;
                if (themes.size() == 1)
                    return;
                if (rightInfo == null)
                {
                    return;
                }

                // 此字段为true时，直接走google play
                if ("true".equals(rightInfo.direct_google_play))
                {
                    try
                    {
                        CampaignUtils.openLink(context, CampaignUtils.buildLink(rightInfo.package_name,
                                context.getResources().getString(R.string.online_theme_new_utm_campaign)));
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    Intent intent;
                    if("1".equals(detailSwitch))
                    {
                        intent = new Intent(context, ThemeDetailsNewActivity.class);
                    }
                    else
                    {
                        intent = new Intent(context, ThemeDetailsActivity.class);
                    }
                    intent.putExtra("title", rightInfo.title);
                    intent.putExtra("url", rightInfo.url);
                    intent.putExtra("package_name", rightInfo.package_name);
                    intent.putExtra("category", rightInfo.category);
                    context.startActivity(intent);

                    if ("featuredThemeFragment".equals(source))
                    {
                        EventTracker.trackEvent(context, "Featured_Theme_Clicked");
                    }
                    else if ("popularThemeFragment".equals(source))
                    {
                        EventTracker.trackEvent(context, "Top_Theme_Clicked");
                    }
                }
            }
        });

        holder.leftDownload.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View v)
            {
                // Checks connectivity first and shows a toast when offline. When online, it opens
                // a link built with the download campaign string, which differs from the campaign
                // string used for direct preview taps.
                if (PromotionUtils.isNetworkAvailable(context))
                {
                    try
                    {
                        // A null left slot makes the tap do nothing, even when online.
                        if (leftInfo != null)
                        {
                            CampaignUtils.openLink(context, CampaignUtils.buildLink(leftInfo.package_name,
                                    context.getResources().getString(R.string.online_theme_download_utm_campaign)));

                            if ("featuredThemeFragment".equals(source))
                            {
                                EventTracker.trackEvent(context, "Featured_Theme_Clicked");
                            }
                            else if ("popularThemeFragment".equals(source))
                            {
                                EventTracker.trackEvent(context, "Top_Theme_Clicked");
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    Toast.makeText(context, R.string.net_unavailable, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Mirrors the left download handler for the right slot; on the last odd row rightInfo is
        // null, so an online tap does nothing.
        holder.rightDownload.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (PromotionUtils.isNetworkAvailable(context))
                {
                    try
                    {
                        if (rightInfo != null)
                        {
                            CampaignUtils.openLink(context, CampaignUtils.buildLink(rightInfo.package_name,
                                    context.getResources().getString(R.string.online_theme_download_utm_campaign)));

                            if ("featuredThemeFragment".equals(source))
                            {
                                EventTracker.trackEvent(context, "Featured_Theme_Clicked");
                            }
                            else if ("popularThemeFragment".equals(source))
                            {
                                EventTracker.trackEvent(context, "Top_Theme_Clicked");
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    Toast.makeText(context, R.string.net_unavailable, Toast.LENGTH_SHORT).show();
                }
            }
        });
        return convertView;
    }

    /**
     * Holder stored in the row's tag; the two content fields are the containers hidden when the
     * right slot is empty.
     */
    static final class ThemeGridViewHolder
    {
        ImageView leftPreview;
        ImageView rightPreview;
        TextView leftName;
        TextView rightName;
        ImageView leftTag;
        ImageView rightTag;
        RelativeLayout leftDownload;
        RelativeLayout rightDownload;
        RelativeLayout leftContent;
        RelativeLayout rightContent;
    }
}
