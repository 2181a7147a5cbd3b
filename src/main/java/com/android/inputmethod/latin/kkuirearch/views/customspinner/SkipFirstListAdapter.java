/*
 * Same mapping as SkipFirstAdapter, but over a List. getCount is one less than the list size, and
 * getItem shifts indexes past the skipped one.
 */
package com.android.inputmethod.latin.kkuirearch.views.customspinner;

import android.content.Context;

import java.util.List;

/**
 * Spinner adapter over a list that hides the item at the skip position.
 */
public final class SkipFirstListAdapter<T> extends BaseSpinnerAdapter<T>{
    private final List<T> items;

    public SkipFirstListAdapter(Context context, List<T> objects, int textColor) {
        super(context, textColor);

        items = objects;
    }

    @Override
    public final int getCount() {
        return items.size() - 1;
    }

    @Override
    public final T getItem(int position) {
        // With skipPosition 0 and list x, y, z, positions 0 and 1 give y and z.
        return position >= skipPosition ? items.get(position + 1) : items.get(position);
    }

    @Override
    public final T getItemAt(int position) {
        return items.get(position);
    }
}
