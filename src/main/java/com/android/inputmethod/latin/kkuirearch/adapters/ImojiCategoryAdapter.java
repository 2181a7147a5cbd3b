package com.android.inputmethod.latin.kkuirearch.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brinefen.keyboard.R;

import java.util.ArrayList;
import java.util.List;

import io.imoji.sdk.objects.Category;

/**
 * The grid of Imoji categories; the caller fills mCategories and notifies.
 */
public final class ImojiCategoryAdapter extends BaseAdapter {
    public final List<Category> mCategories = new ArrayList<>();
    private final LayoutInflater inflater;

    public ImojiCategoryAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mCategories.size();
    }

    @Override
    public Category getItem(int position) {
        return mCategories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_imoji_category, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.imoji_category_title)).setText(getItem(position).getTitle());
        return convertView;
    }
}
