/*
 * An abstract adapter that supplies an item count and one view per position. It keeps a
 * DataSetObservable, so every registered observer hears each notifyDataSetChanged call.
 */
package com.miriria.widget;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/** The adapter of an EasyLinearLayout: one view per item, rebuilt on every change. */
public abstract class EasyBaseAdapter {
    /**
     * The list of observers; notifyChanged calls each observer's onChanged.
     */
    private final DataSetObservable observable = new DataSetObservable();

    public abstract int getCount();

    public abstract View getView(int position, ViewGroup parent);

    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }

    public void notifyDataSetChanged() {
        observable.notifyChanged();
    }
}
