package com.android.inputmethod.latin.kkuirearch.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brinefen.keyboard.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import io.imoji.sdk.objects.Imoji;

/**
 * The grid of Imoji stickers found by a search; the caller fills mImojis and notifies.
 */
public final class ImojiSearchAdapter extends BaseAdapter {
    public final List<Imoji> mImojis = new ArrayList<>();
    private final Context context;

    public ImojiSearchAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return mImojis.size();
    }

    @Override
    public Imoji getItem(int position) {
        return mImojis.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_imoji, parent, false);
        }
        ImageView imageView = (ImageView) convertView;
        Glide.with(context).load(getItem(position).getStandardThumbnailUri())
                .placeholder(R.drawable.image_loaded_by_default).into(imageView);
        return convertView;
    }
}
