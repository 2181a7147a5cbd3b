package com.android.inputmethod.latin.kkuirearch.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.inputmethod.latin.kkuirearch.adapter.ListAdapter2;
import com.brinefen.keyboard.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import io.imoji.sdk.objects.Imoji;

/**
 * The grid of Imoji stickers found by a search; the caller fills mImojis and notifies.
 */
public final class ImojiSearchAdapter extends ListAdapter2<Imoji> {
    /** The adapter's items, under the name the caller fills. */
    public final List<Imoji> mImojis;

    public ImojiSearchAdapter(Context context) {
        super(context, new ArrayList<Imoji>());
        mImojis = items;
    }

    @Override
    public View createView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_imoji, parent, false);
        }
        ImageView imageView = (ImageView) convertView;
        Glide.with(context).load(items.get(position).getStandardThumbnailUri())
                .placeholder(R.drawable.image_loaded_by_default).into(imageView);
        return convertView;
    }
}
