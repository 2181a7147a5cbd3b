package com.miriria.widget;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * The adapter of a SingleChoice: one view per item, each either a choice
 * (SingleChoice.TYPE_CHOICE) or a plain entry (SingleChoice.TYPE_NORMAL).
 */
public abstract class SingleChoiceAdapter {
    private final DataSetObservable observable = new DataSetObservable();

    public abstract int getCount();

    public abstract int getType(int position);

    public abstract View getView(int position, ViewGroup parent);

    public abstract Object getItem(int position);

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
