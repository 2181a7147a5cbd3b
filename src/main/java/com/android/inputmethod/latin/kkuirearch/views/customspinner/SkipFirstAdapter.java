/*
 * Wraps an existing ListAdapter so the spinner shows all of its items except the one at
 * skipPosition.
 */
package com.android.inputmethod.latin.kkuirearch.views.customspinner;

import android.content.Context;
import android.widget.ListAdapter;

public final class SkipFirstAdapter extends BaseSpinnerAdapter {
    private final ListAdapter adapter;

    public  SkipFirstAdapter(Context context, final ListAdapter adapter, int textColor) {
        super(context, textColor);

        this.adapter = adapter;
    }

    @Override
    public final int getCount() {
        return adapter.getCount() - 1;
    }

    @Override
    public final Object getItem(int position) {
        // Positions at or past the skipped one shift up by one: with skipPosition 1 and source a,
        // b, c, position 1 gives c.
        return position >= skipPosition ? adapter.getItem(position + 1) : adapter.getItem(position);
    }

    @Override
    public final Object getItemAt(int position) {
        return adapter.getItem(position);
    }
}
