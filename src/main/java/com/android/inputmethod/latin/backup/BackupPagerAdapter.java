/*
 * Feeds a ViewPager the fragments from a caller-supplied list and titles its tabs from string
 * resources: position 0 is the backup tab and position 1 the restore tab. The list is kept by
 * reference, so getCount always reads its current size and reports 0 when it is null or empty.
 */
package com.android.inputmethod.latin.backup;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.brinefen.keyboard.R;

import java.util.List;

public final class BackupPagerAdapter extends FragmentPagerAdapter {
    private Context context;
    private List<Fragment> fragments;

    public BackupPagerAdapter(Context context, FragmentManager fm, List<Fragment> fragmentList) {
        super(fm);
        this.context = context;
        fragments = fragmentList;
    }

    @Override
    public final Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public final int getCount() {
        if (fragments != null && !fragments.isEmpty()) {
            return fragments.size();
        }
        return 0;
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        // Titles exist only for the first two positions, so any further fragment in the list would
        // show an empty tab title.
        switch (position) {
            case 0:
                return context.getString(R.string.tab_backup);
            case 1:
                return context.getString(R.string.tab_restore);
            default:
                return "";
        }
    }
}
