/*
 * Lays out adapter-built items in one linear row. Items of TYPE_CHOICE behave like radio options,
 * and any other type only reports clicks. Every adapter change rebuilds all children, adding a
 * divider image after each item when a divider drawable is set, and reapplies the checked index.
 * Selection shows through setSelected on the child and is reported to OnChoiceChangedListener.
 * With dividers, adapter position i maps to child 2i.
 */
package com.miriria.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import emoji.keyboard.emoticonkeyboard.R;

public class SingleChoice extends LinearLayout {

    public static final int TYPE_CHOICE = 1;
    public static final int TYPE_NORMAL = 2;

    OnChoiceChangedListener mOnChoiceChangedListener;
    OnNormalClickListener mOnNormalClickListener;
    SingleChoiceAdapter mAdapter;
    /**
     * Starts at 0 and becomes -1 after setNoSelect.
     */
    int mCheckedIndex;
    Drawable mDividerDrawable;
    int mDivider;

    private DataSetObserver mChoiceObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // A data change rebuilds and reselects the last checked index, which notifies the
            // listener again.
            setupChoice(mCheckedIndex);
        };

        @Override
        public void onInvalidated() {
        }
    };

    public interface OnChoiceChangedListener {
        void onChoiceChange(int index, Object object, boolean initLoad);
    }

    public interface OnNormalClickListener {
        void onClick(int index, Object object);
    }

    public SingleChoice(Context context, AttributeSet attrs, int defStyle) {
        // defStyle is used only for attribute lookup below, not passed to super.
        super(context, attrs);
        init();
        // Styleable index 1 holds the divider drawable, and index 0 holds its thickness in pixels,
        // which defaults to 0.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SingleChoice, defStyle, 0);
        mDividerDrawable = ta.getDrawable(1);
        mDivider = ta.getDimensionPixelSize(0, 0);
        ta.recycle();
    }

    public SingleChoice(Context context, AttributeSet attrs) {
        this(context, attrs, com.brinefen.keyboard.R.attr.SingleChoiceStyle);
    }

    public void setOnChoiceChangedListener(OnChoiceChangedListener onChoiceChangedListener) {
        mOnChoiceChangedListener = onChoiceChangedListener;
    }

    public void setOnNormalClickedListener(OnNormalClickListener clickedListener) {
        mOnNormalClickListener = clickedListener;
    }

    public void setAdapter(SingleChoiceAdapter adapter) {
        if (null != mAdapter)
            mAdapter.unregisterDataSetObserver(mChoiceObserver);

        mAdapter = adapter;

        if (null != mAdapter)
            mAdapter.registerDataSetObserver(mChoiceObserver);

        // Passing -1 builds the views with nothing selected and no listener call.
        setupChoice(-1);
    }

    void setupChoice(int checkedIndex) {
        removeAllViews();
        if (null != mAdapter) {
            int icc = mAdapter.getCount();
            for (int i = 0; i < icc; i++) {
                if (mAdapter.getType(i) == TYPE_CHOICE) {
                    addChoice(mAdapter.getView(i, this), i);
                } else {
                    addNormalView(mAdapter.getView(i, this), i);
                }
            }
        }
        setCurrentChoice(checkedIndex);
    }

    /** Rebuilds the views from the adapter and keeps the current choice, without notifying again. */
    public void refresh() {
        // setupChoice(-1) rebuilds without notifying, and the old index is then marked selected
        // directly; with mCheckedIndex -1, getChildAt gets -1 or -2 and returns null, so nothing
        // is selected.
        setupChoice(-1);
        if (null != getChildChoiceAt(mCheckedIndex)) {
            getChildChoiceAt(mCheckedIndex).setSelected(true);
        }
    }

    private void init() {
        mCheckedIndex = 0;
    }

    public int getChoiceCount() {
        int childCount = getChildCount();
        if (mDividerDrawable != null) {
            // Each item is followed by one divider, so 3 items give 6 children and a count of 3;
            // normal items are counted along with choices.
            childCount /= 2;
        }
        return childCount;
    }

    public void setCurrentChoice(int index) {
        if (index < 0) {
            return;
        }
        // Out-of-range indexes wrap to the first item; with 3 items, index 5 becomes 0.
        if (index >= getChoiceCount()) {
            index = 0;
        }

        // deselect the previously checked choice
        if (null != getChildChoiceAt(mCheckedIndex)) {
            getChildChoiceAt(mCheckedIndex).setSelected(false);
        }

        mCheckedIndex = index;
        getChildChoiceAt(mCheckedIndex).setSelected(true);
        if (null != mAdapter) {
            // The listener gets the item at the new index, even when that index was already
            // checked.
            Object obj = mAdapter.getItem(mCheckedIndex);
            notifyListener(mCheckedIndex, obj, false);
        }
        invalidate();
    }

    public void setNoSelect() {
        for (int i = 0; i < getChoiceCount(); i++) {
            getChildChoiceAt(i).setSelected(false);
        }
        // -1 marks no selection, which is what getCurrentIndex then reports.
        mCheckedIndex = -1;
    }

    public View getChildChoiceAt(int index) {
        if (mDividerDrawable != null) {
            // Children run item0, divider, item1, divider, and so on, so position 2 is child 4.
            index *= 2;
        }
        return getChildAt(index);
    }

    void addChoice(View view, int index) {
        if (view != null) {
            view.setClickable(true);
            view.setOnClickListener(new ChoiceClickedListener(index));
            addView(view);
            addDivider();
        }
    }

    void addNormalView(View view, final int index) {
        if (view != null) {
            view.setClickable(true);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != mOnNormalClickListener) {
                        // Reports the position and its item without changing the checked index.
                        mOnNormalClickListener.onClick(index, mAdapter.getItem(index));
                    }
                }
            });
            addView(view);
            addDivider();
        }
    }

    void addDivider() {
        if (mDividerDrawable != null) {
            ImageView image = new ImageView(getContext());
            // The thickness is mDivider when positive, otherwise the drawable's intrinsic width,
            // applied as the height of a full-width line; mDivider 0 with a 2px-wide drawable
            // gives a 2px line.
            int divider = mDivider <= 0 ? mDividerDrawable.getIntrinsicWidth() : mDivider;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, divider);
            params.setMargins(0, 0, 0, 0);
            image.setLayoutParams(params);
            image.setBackgroundDrawable(mDividerDrawable);

            addView(image);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        int count = getChoiceCount();
        // Only item children are toggled; the divider views keep their own state.
        for (int i = 0; i < count; i++)
            getChildChoiceAt(i).setEnabled(enabled);
    }

    class ChoiceClickedListener implements OnClickListener {

        private final int mChoiceIndex;

        private ChoiceClickedListener(int index) {
            mChoiceIndex = index;
        }

        @Override
        public void onClick(View v) {
            setCurrentChoice(mChoiceIndex);
        }

    }

    public int getCurrentIndex() {
        return mCheckedIndex;
    }

    public Object getCurrentItem() {
        if (null != mAdapter)
            return mAdapter.getItem(mCheckedIndex);

        return null;
    }

    public void setChoice(int index) {
        // An index equal to the count passes this check and is then wrapped to 0 by
        // setCurrentChoice.
        if (index < 0 || index > getChoiceCount()) {
            return;
        }
        setCurrentChoice(index);
    }

    void notifyListener(int index, Object object, boolean initLoad) {
        // Every call in this class passes initLoad as false.
        if (null != mOnChoiceChangedListener) {
            mOnChoiceChangedListener.onChoiceChange(index, object, initLoad);
        }
    }

}
