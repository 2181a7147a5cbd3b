/*
 * Supplies a list of fragments to a fragment pager and labels each tab from a string resource
 * chosen by its index. Titles are tied to positions 0 to 6, so the fragment list must be built in
 * the same order as the title switch or the labels will not match the pages. Fragments themselves
 * come straight from the list by index.
 */
package com.android.inputmethod.latin.kkuirearch.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.brinefen.keyboard.R;

import java.util.List;

public final class ThemePagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;
    private Context context;

    public ThemePagerAdapter(Context context, FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.context = context;
        this.fragments = fragments;
    }

    @Override
    public final Fragment getItem(int i) {
        return this.fragments.get(i);
    }

    @Override
    public final int getCount() {
        // A null or empty list gives zero pages, so getItem is never reached on a null list.
        if (this.fragments == null || this.fragments.isEmpty()) {
            return 0;
        }
        return this.fragments.size();
    }

    @Override
    public final CharSequence getPageTitle(int i) {
        // Positions outside 0 to 6 match no case and return this empty title; with eight
        // fragments, for example, the eighth tab has no label.
        String title = "";
        switch (i) {
            case 0:
                title = this.context.getString(R.string.local_theme_page_title);
                break;
            case 1:
                title = this.context.getString(R.string.featured_theme_page_title);
                break;
            case 2:
                title = this.context.getString(R.string.emoji_plugin_title);
                break;
            case 3:
                title = this.context.getString(R.string.sticker_page_title);
                break;
            case 4:
                title = this.context.getString(R.string.emoji_art_title);
                break;
            case 5:
                title = this.context.getString(R.string.popular_theme_page_title);
                break;
            case 6:
                title = this.context.getString(R.string.category_theme_page_title);
                break;
        }
        return title;
    }

}
