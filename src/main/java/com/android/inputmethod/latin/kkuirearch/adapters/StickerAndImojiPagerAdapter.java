/*
 * Hands a ViewPager the fragments the caller supplies, kept by reference, so the list's order
 * decides which page shows where. Page titles come from two string resources: position 0 gets the
 * sticker title and every other position gets the Imoji title.
 */
package com.android.inputmethod.latin.kkuirearch.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.brinefen.keyboard.R;

import java.util.List;

/**
 * The two pages of the sticker screen: the sticker gallery (position 0) and Imoji (position 1).
 */
public final class StickerAndImojiPagerAdapter extends FragmentPagerAdapter {
    private final Context context;
    private final List<Fragment> fragments;

    public StickerAndImojiPagerAdapter(Context context, FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.context = context;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list gives an empty pager instead of a failure here.
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(position == 0 ? R.string.sticker_page_title : R.string.imoji_page_title);
    }
}
