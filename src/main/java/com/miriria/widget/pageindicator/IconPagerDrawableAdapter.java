package com.miriria.widget.pageindicator;

import android.graphics.drawable.Drawable;

/** A pager adapter whose tab icons may be drawables; a null drawable falls back to the resource. */
public interface IconPagerDrawableAdapter extends IconPagerAdapter {
    Drawable getIconDrawable(int index);
}
