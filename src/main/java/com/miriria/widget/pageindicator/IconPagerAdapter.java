package com.miriria.widget.pageindicator;

/** A pager adapter whose tabs have icons; 0 means no icon. */
public interface IconPagerAdapter {
    int getIconResId(int index);

    int getCount();
}
