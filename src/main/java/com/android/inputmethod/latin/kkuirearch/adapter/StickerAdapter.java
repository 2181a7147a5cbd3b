/*
 * Lists sticker packs as rows, each with a title, a preview loaded from the pack's icon URL and
 * one button whose role depends on the pack's isInstalled flag. Installed packs get a Remove
 * button that starts the system uninstall for the pack. Other packs get an Install button that,
 * when the network is up and the pack has a play URL, opens a link built from the package name.
 * The adapter only reads isInstalled and never changes it, so the owner must refresh the list to
 * flip a button.
 */
package com.android.inputmethod.latin.kkuirearch.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.brinefen.keyboard.R;
import com.miriria.ads.CampaignUtils;
import com.miriria.promotion.entity.StickerInfo;
import com.miriria.promotion.util.PromotionUtils;

import java.util.List;

public final class StickerAdapter extends ListAdapter2<StickerInfo>
{

    public StickerAdapter(Context context, List<StickerInfo> items)
    {
        super(context, items);
    }

    @Override
    public final View createView(final int position, View convertView, ViewGroup parent)
    {
        StickerViewHolder holder;
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.item_sticker_list, parent, false);
            holder = new StickerViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.sticker_preview);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.button = (Button) convertView.findViewById(R.id.install_or_remove);
            convertView.setTag(holder);

        }
        else
            holder = (StickerViewHolder) convertView.getTag();
        final StickerInfo sticker = items.get(position);
        holder.title.setText(sticker.getTitle());
        Uri uri = Uri.parse(sticker.getIcon_url());
        // dontAnimate turns off Glide's transition, so a recycled row switches straight from the
        // placeholder or the old image.
        Glide.with(context).load(uri)
                .placeholder(R.drawable.image_loaded_by_default).error(R.drawable.image_loaded_by_default).dontAnimate().into(holder.image);
        // Both branches set the text, color, background and listener, so a recycled button carries
        // nothing over from the pack it showed before.
        if (sticker.isInstalled)
        {
            holder.button.setText(R.string.remove);
            holder.button.setTextColor(Color.parseColor("#ff6e40"));
            holder.button.setBackgroundResource(R.drawable.ic_button_hollow);
            holder.button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    Intent intent = new Intent(Intent.ACTION_DELETE,
                            Uri.fromParts("package", sticker.getPackage_name(), null));
                    context.startActivity(intent);
                }

            });
        }
        else
        {
            holder.button.setText(R.string.install);
            holder.button.setTextColor(context.getResources().getColor(R.color.white_color));
            holder.button.setBackgroundResource(R.drawable.ic_button_solid);
            holder.button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // A missing play URL shows the same network toast as being offline, and in
                    // either case no link opens.
                    if (!PromotionUtils.isNetworkAvailable(context) || TextUtils.isEmpty(sticker.getPlay_url()))
                    {
                        Toast.makeText(context, R.string.net_unavailable, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The link is built from the package name and the sticker gallery campaign
                    // string; the play URL is only checked, never passed on.
                    CampaignUtils.openLink(context, CampaignUtils.buildLink(sticker.getPackage_name(),
                            context.getString(R.string.utm_sticker_gallery_list)));
                }
            });
        }
        return convertView;
    }

    static final class StickerViewHolder
    {
        ImageView image;
        TextView title;
        Button button;
    }
}
