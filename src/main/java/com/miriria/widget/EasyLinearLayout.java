/*
 * Shows every adapter item as a direct child of a linear layout, with no view recycling. Each data
 * change removes all children and asks the adapter for a fresh view per position. setAdapter moves
 * the observer from the old adapter to the new one, so only the current adapter triggers rebuilds,
 * and then builds once right away.
 */
package com.miriria.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class EasyLinearLayout extends LinearLayout {

    EasyBaseAdapter mAdapter;
    private DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            onLayoutPager();
        }

        @Override
        public void onInvalidated() {
        }

    };

    public EasyLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        // defStyle is not forwarded; super receives only context and attrs.
        super(context, attrs);
    }

    public EasyLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setAdapter(EasyBaseAdapter adapter) {

        if (null != mAdapter)
            mAdapter.unregisterDataSetObserver(mObserver);

        mAdapter = adapter;

        if (null != mAdapter)
            mAdapter.registerDataSetObserver(mObserver);

        onLayoutPager();
    }

    void onLayoutPager() {
        // A full rebuild: an adapter with zero items, or no adapter, leaves the layout empty.
        removeAllViews();
        if (null != mAdapter) {
            int icc = mAdapter.getCount();
            for (int i = 0; i < icc; i++) {
                addItem(mAdapter.getView(i, this));
            }
        }
    }

    void addItem(View view) {
        addView(view);
    }

}
