/*
 * Shows a four-page swipeable pager driven by action bar tabs, and keeps the tab and the page
 * selection in step in both directions. onCreateView puts the activity's action bar into tab mode,
 * attaches the adapter and adds one tab per page, titled by getPageTitle. A swipe selects the
 * matching tab, and a tab selection moves the pager. onDestroy removes the tabs and sets the
 * action bar back to standard navigation.
 */
package com.android.inputmethod.latin.kkuirearch.fragments;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brinefen.keyboard.R;

public class ActionBarTabFragment extends BaseFragment implements ActionBar.TabListener {

    /**
     * Created in onCreateView; its getCount decides how many tabs are added.
     */
    SectionsPagerAdapter mSectionsPagerAdapter;
    ViewPager mViewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_actionbar_tab, container, false);

        final ActionBar actionBar =  getActivity().getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        // The child fragment manager makes the page fragments belong to this fragment rather than
        // to the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        mViewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        // Selecting the tab here also fires onTabSelected, which sets the pager to the page it is
        // already on.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                actionBar.setSelectedNavigationItem(position);
            }
        });

        // Tabs are added in page order, so a tab's position equals its page index; with getCount
        // of 4 this adds tabs 0 to 3. mViewPager is already set by now, which matters because
        // adding the first tab in tab mode selects it and calls onTabSelected.
        for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) {
            actionBar.addTab(actionBar.newTab().setText(mSectionsPagerAdapter.getPageTitle(i))
                    .setTabListener(this));
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Tabs are removed before tab mode is left, so no tab of this fragment stays on the
        // activity's action bar.
        final ActionBar actionBar =  getActivity().getActionBar();
        actionBar.removeAllTabs();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        super.onDestroy();
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        mViewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        // Like onTabSelected, this moves the pager to the tab's page.
        mViewPager.setCurrentItem(tab.getPosition());
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when it holds no fragment for the position yet;
            // each position gets a new SoundSettingFragment, and only the titles differ.
            return new SoundSettingFragment();
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions 0 to 3 match getCount; any other position yields null.
            switch (position) {
                case 0:
                    return getString(R.string.color_tab);
                case 1:
                    return getString(R.string.wallpaper_tab);
                case 2:
                    return getString(R.string.font_tab);
                case 3:
                    return getString(R.string.font_size_tab);
            }
            return null;
        }
    }
}
