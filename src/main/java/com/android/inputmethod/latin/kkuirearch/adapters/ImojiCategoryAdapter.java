/*
 * Adapter over Imoji categories, each row showing the category title and reusing a recycled row
 * when one is given. The constructor passes a fresh empty list to ListAdapter2 and exposes that
 * same list as mCategories, so whatever the caller adds is what the adapter shows.
 */
package com.android.inputmethod.latin.kkuirearch.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.inputmethod.latin.kkuirearch.adapter.ListAdapter2;
import com.brinefen.keyboard.R;

import java.util.ArrayList;
import java.util.List;

import io.imoji.sdk.objects.Category;

/**
 * The grid of Imoji categories; the caller fills mCategories and notifies.
 */
public final class ImojiCategoryAdapter extends ListAdapter2<Category> {
    /** The adapter's items, under the name the caller fills. */
    public final List<Category> mCategories;

    public ImojiCategoryAdapter(Context context) {
        super(context, new ArrayList<Category>());
        // An alias, not a copy: filling mCategories changes what createView reads.
        mCategories = items;
    }

    @Override
    public View createView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused, but findViewById still runs on each bind since no holder is
        // kept.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_imoji_category, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.imoji_category_title)).setText(items.get(position).getTitle());
        return convertView;
    }
}
