/*
 * Shows a fixed list of prebuilt image views as pager pages. The view for a position is added to
 * the container when the pager asks for it and removed when the page is dropped. The view itself
 * serves as the page key, so isViewFromObject only compares identity. getItemPosition makes every
 * page rebuild after notifyDataSetChanged.
 */
package com.android.inputmethod.latin.kkuirearch.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

public final class ImagePagerAdapter extends PagerAdapter {

    private List<ImageView> imageViews;
    private Context context;

    public ImagePagerAdapter(Context context, List<ImageView> imageViews) {
        this.context = context;
        this.imageViews = imageViews;
    }

    @Override
    public final int getCount() {
        // A null list is treated like an empty one and gives zero pages, so the pager never calls
        // instantiateItem on it.
        if (imageViews == null || imageViews.isEmpty()) {
            return 0;
        }
        return imageViews.size();
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        container.addView(imageViews.get(position));
        return imageViews.get(position);
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the page's own view, which is the key returned by instantiateItem.
        container.removeView((View) object);
    }

    @Override
    public final void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public final int getItemPosition(Object object) {
        // Forces every page to be rebuilt when the data set changes
        return POSITION_NONE;
    }

    @Override
    public final boolean isViewFromObject(View v, Object obj) {
        return v == obj;
    }
}
