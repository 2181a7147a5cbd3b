/*
 * Shows sticker packs as rows with a title and a preview taken from the pack's own sticker assets
 * instead of from a URL. Glide loads the first asset through a StickerSource model for the
 * package, with disk caching turned off.
 */
package com.android.inputmethod.latin.kkuirearch.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.inputmethod.latin.kkuirearch.utils.glide.StickerSource;
import com.android.inputmethod.latin.utils.StickerAssets;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brinefen.keyboard.R;
import com.miriria.promotion.entity.StickerInfo;

import java.util.List;

public final class StickerSortAdapter extends ListAdapter2<StickerInfo>
{

    public StickerSortAdapter(Context context, List<StickerInfo> items)
    {
        super(context, items);
    }

    @Override
    public final View createView(final int position, View convertView, ViewGroup parent)
    {
        StickerSortViewHolder holder;
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.item_stickers_sort, parent, false);
            holder = new StickerSortViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.sticker_img);
            holder.title = (TextView) convertView.findViewById(R.id.sticker_title);
            convertView.setTag(holder);

        }
        else
            holder = (StickerSortViewHolder) convertView.getTag();
        final StickerInfo sticker = items.get(position);
        holder.title.setText(sticker.getTitle());
        // The first listed asset is the preview. If the list is null or empty, no load starts and
        // the image view shows the placeholder.
        String[] strLst = StickerAssets.listAssets(context, sticker.getPackage_name(), "sticker");
        if (strLst != null && strLst.length != 0)
        {
            // DiskCacheStrategy.NONE keeps these asset images out of Glide's disk cache, so each
            // load reads the asset again unless it is still held in memory.
            Glide.with(context).load(new StickerSource(sticker.getPackage_name(),
                    "sticker", strLst[0]))
                    .placeholder(R.drawable.example).error(R.drawable.example).diskCacheStrategy(DiskCacheStrategy.NONE).into(holder.image);
        }
        else
        {
            // Cancels a load that a recycled row may still have pending, which would otherwise
            // replace the fallback image set next.
            Glide.clear(holder.image);
            holder.image.setImageResource(R.drawable.example);
        }
        return convertView;
    }

    /**
     * Holder stored in the row's tag so that recycled rows skip findViewById.
     */
    static final class StickerSortViewHolder
    {
        ImageView image;
        TextView title;
    }
}
