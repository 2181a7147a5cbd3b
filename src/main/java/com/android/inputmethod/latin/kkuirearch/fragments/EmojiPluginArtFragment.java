/*
 * Hosts a two-page ViewPager, an emoji plugin page and an emoji art page, under a sliding tab
 * strip, opening on the page given by the "ItemNumber" argument. It finds child pages by
 * FragmentPagerAdapter's "android:switcher:<pager id>:<position>" tag, tells the new page it was
 * selected, and offers it back presses first. Activity results go to every child fragment.
 */
package com.android.inputmethod.latin.kkuirearch.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.inputmethod.latin.kkuirearch.views.SlidingTabLayout;
import com.brinefen.keyboard.R;

import emoji.keyboard.emoticonkeyboard.extras.EventTracker;

import java.util.List;

/**
 * This fragment holds the emoji plugin and emoji art settings,
 * each placed on its own page.
 */
public class EmojiPluginArtFragment extends BaseFragment {

    /**
     * The {@link ViewPager} that will display the sections.
     */
    private ViewPager mViewPager;

    public EmojiPluginArtFragment() {
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The base view may be null. If not, the tab layout goes in at index 0, so it draws
        // beneath the base view's other children.
        ViewGroup superView = (ViewGroup)super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_with_sliding_tab, container, false);
        if(superView != null){
            superView.addView(rootView, 0);
        }

        // Create the adapter that will return a fragment for each of the two
        // sections.

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        // Pages are added through getChildFragmentManager, the same manager searched by tag below.
        mViewPager.setAdapter(new SectionsPagerAdapter(getChildFragmentManager()));

        SlidingTabLayout slidingTab = (SlidingTabLayout)rootView.findViewById(R.id.indicator_tab);
        slidingTab.setCustomTabView(R.layout.sliding_tab_indicator);
        slidingTab.setSelectedIndicatorColors(getResources().getColor(R.color.white));
        // The two tabs share the strip width equally.
        slidingTab.setDistributeEvenly(true);
        slidingTab.setViewPager(mViewPager);

        slidingTab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {

                // Null when the current page has not been created, and then no selection callback
                // is sent.
                BaseFragment childFragment = (BaseFragment)getChildFragmentManager().findFragmentByTag(
                  "android:switcher:" + R.id.viewpager + ":" + mViewPager.getCurrentItem());
                if(childFragment != null){
                    childFragment.onPageSelected();
                }
                // Tracker log
                String tab = "EmojiPluginAndArtFragment_";
                // For example, position 1 logs "EmojiPluginAndArtFragment_Art"; any other position
                // logs only the prefix.
                switch (arg0) {
                    case 0 :
                        tab += "Plugin";
                        break;
                    case 1 :
                        tab += "Art";
                        break;
                    default:
                        break;
                }
                EventTracker.logEvent(mActivity, tab);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
        });
        
        Bundle bundle = getArguments();
        // A missing "ItemNumber" gives 0, the plugin page. Arguments must still be set.
        int itemNum = bundle.getInt("ItemNumber");
        mViewPager.setCurrentItem(itemNum);
        
        return superView;
    }

    /**
     * Creates the two pages on first use; the adapter keeps them afterwards.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            BaseFragment fragment = new EmojiSettingFragment();
            switch (position) {
                case 0:
                    fragment = new EmojiSettingFragment();
                    break;
                case 1:
                    fragment = new ArtSettingsFragment();
                    break;
                default:
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Show 2 total pages.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.emoji_plugin_title);
                case 1:
                    return getString(R.string.emoji_art_title);
            }
            // Positions other than 0 and 1 give no title.
            return null;
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every child receives every result, so each must check the request code itself.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null && fragments.size() > 0) {
            for (Fragment fragment : fragments) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
    
    
    @Override
    public boolean onBackPressed(){
        // The current page handles back first; the base class handles it only when the page
        // declines or does not exist.
        BaseFragment childFragment = (BaseFragment)getChildFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.viewpager + ":" + mViewPager.getCurrentItem());
        if(childFragment != null && childFragment.onBackPressed()){
            return true;
        }else{
            return super.onBackPressed();
        }
    }
}
