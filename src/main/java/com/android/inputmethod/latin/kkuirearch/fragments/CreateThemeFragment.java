/*
 * Hosts a four-page ViewPager of theme editors (wallpaper, colour, font, font size) under a
 * sliding tab strip, opening on the page given by the "ItemNumber" argument. Child pages are found
 * by the tag FragmentPagerAdapter gives them, "android:switcher:<pager id>:<position>". The host
 * uses that tag to tell the new page it was selected and to offer it back presses first. Activity
 * results go to every child fragment. An activation banner with a looping pulse animation appears
 * while the keyboard is not both enabled and the default input method.
 */
package com.android.inputmethod.latin.kkuirearch.fragments;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.inputmethod.latin.kkuirearch.views.SlidingTabLayout;
import com.android.inputmethod.latin.setup.SetupActivity;
import com.brinefen.keyboard.R;

import emoji.keyboard.emoticonkeyboard.extras.EventTracker;

import java.util.List;

/**
 * This fragment includes all theme adjustment functions, such as: 
 * Theme Background adjustment function, Font Setting function, Font Size function 
 * and so on. those functions are separately placed on different View. 
 */
public class CreateThemeFragment extends BaseFragment {
    
    /**
     * Activation banner; its visibility is set in initActivateView and set again on each onResume.
     */
    private RelativeLayout mActivateLayout;
    private TextView mActivateView;
    private ImageView mOutLayerAnim;
    private ImageView mInnerLayerAnim;
    /**
     * Pulse animation on the banner's outer layer; it repeats indefinitely and is cancelled in
     * onDestroy and hideActivateView.
     */
    private AnimatorSet mAnimatorSet;

    /**
     * The {@link ViewPager} that will display the sections.
     */
    private ViewPager mViewPager;

    public CreateThemeFragment() {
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

        // Create the adapter that will return a fragment for each of the four
        // primary sections of the application.

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        // Child fragments use getChildFragmentManager so their "android:switcher" tags are found
        // through the same manager below.
        mViewPager.setAdapter(new SectionsPagerAdapter(getChildFragmentManager()));

        SlidingTabLayout slidingTab = (SlidingTabLayout)rootView.findViewById(R.id.indicator_tab);
        slidingTab.setCustomTabView(R.layout.sliding_tab_indicator);
        slidingTab.setSelectedIndicatorColors(getResources().getColor(R.color.white));
        // Tabs take their natural widths instead of equal shares, which suits the four titles of
        // different lengths.
        slidingTab.setDistributeEvenly(false);
        slidingTab.setViewPager(mViewPager);

        slidingTab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {

                // Looks up the current page's fragment by the tag FragmentPagerAdapter assigns. It
                // is null if that page has not been created yet, and then no callback is sent.
                BaseFragment childFragment = (BaseFragment)getChildFragmentManager().findFragmentByTag(
                  "android:switcher:" + R.id.viewpager + ":" + mViewPager.getCurrentItem());
                if(childFragment != null){
                    childFragment.onPageSelected();
                }
                // Tracker log
                String tab = "CreateThemeFragment_";
                // Builds the analytics event from the position; for example, position 2 logs
                // "CreateThemeFragment_Font". An unknown position logs the bare prefix.
                switch (arg0) {
                    case 0:
                        tab += "Wallpaper";
                        break;
                    case 1:
                        tab += "Color";
                        break;
                    case 2:
                        tab += "Font";
                        break;
                    case 3:
                        tab += "Font Size";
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
        // Arguments are required here; a missing "ItemNumber" gives getInt's default of 0, the
        // wallpaper page.
        int itemNum = bundle.getInt("ItemNumber");
        mViewPager.setCurrentItem(itemNum);
        
        // Runs after the pager is set up and needs rootView, which holds the banner and its
        // animation targets.
        initActivateView(rootView);
        
        return superView;
    }
    
    /**
     * Makes the four editor pages. The adapter caches each one and calls getItem only when a page
     * is first needed.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            BaseFragment fragment = new WallpaperSettingFragment();
            switch (position) {
                case 0:
                    fragment = new WallpaperSettingFragment();
                    break;
                case 1:
                    fragment = new ColorSettingFragment();
                    break;
                case 2:
                    fragment = new FontSettingFragment();
                    break;
                case 3:
                    fragment = new FontSizeSettingFragment();
                    break;
                default:
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Show 4 total pages.
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.wallpaper_tab);
                case 1:
                    return getString(R.string.color_tab);
                case 2:
                    return getString(R.string.font_tab);
                case 3:
                    return getString(R.string.font_size_tab);
            }
            // Positions outside 0..3 give no title.
            return null;
        }
    }

    /**
     * Shows the activate hint again if the keyboard is not enabled or not selected.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Checked again on every resume because the enabled and default status can change while
        // this fragment is hidden.
        if (mActivateLayout != null) {
            if (!SetupActivity.isImeEnabled(mActivity, mImm) || !SetupActivity.isImeDefault(mActivity, mImm)) {
                mActivateLayout.setVisibility(View.VISIBLE);
            } else {
                mActivateLayout.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Binds the banner views, sets the banner's visibility and starts a fresh pulse animation. Any
     * earlier animator set is cancelled first so two never run together.
     */
    private void initActivateView(View view){
        mActivateView = (TextView)view.findViewById(R.id.activate_keyboard_hint);
        mActivateLayout = (RelativeLayout)view.findViewById(R.id.relative_activate_keyboard);
        mOutLayerAnim = (ImageView)view.findViewById(R.id.iv_activate_keyboard_out_layer_anim);
        mInnerLayerAnim = (ImageView)view.findViewById(R.id.iv_activate_keyboard_inner_layer_anim);
        if(SetupActivity.isImeEnabled(mActivity, mImm) && SetupActivity.isImeDefault(mActivity, mImm)){
            mActivateLayout.setVisibility(View.GONE);
        }else{
            mActivateLayout.setVisibility(View.VISIBLE);
        }
        mActivateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Enabling comes first: an input method that is not enabled opens the settings
                // screen, and one that is enabled but not default opens the picker. The event is
                // logged either way.
                if(!SetupActivity.isImeEnabled(mActivity, mImm)){
                    showIMESettings(false);
                }else if(!SetupActivity.isImeDefault(mActivity, mImm)){
                    showIMEPicker();
                }
                EventTracker.logEvent(mActivity, "ACTIVATE_KEYBOARD_MainActivity");
            }
        });

        if (mAnimatorSet != null){
            // Listeners are removed before cancel(), so no end or cancel callbacks from the old
            // set run.
            mAnimatorSet.removeAllListeners();
            mAnimatorSet.cancel();
        }
        mAnimatorSet = new AnimatorSet();
        ObjectAnimator scaleAnimator1 = ObjectAnimator.ofFloat(mOutLayerAnim, "scaleY", 1.0f, 6.0f);
        ObjectAnimator scaleAnimator2 = ObjectAnimator.ofFloat(mOutLayerAnim, "scaleX", 1.0f, 6.0f);
        ObjectAnimator scaleAnimator3 = ObjectAnimator.ofFloat(mOutLayerAnim, "alpha", 1.0f, 0.3f);
        // Repeat count and mode are set on each animator, since AnimatorSet has no repeat of its
        // own; all three restart together every 1000 ms.
        scaleAnimator1.setRepeatCount(Animation.INFINITE);
        scaleAnimator1.setRepeatMode(ObjectAnimator.RESTART);
        scaleAnimator2.setRepeatCount(Animation.INFINITE);
        scaleAnimator2.setRepeatMode(ObjectAnimator.RESTART);
        scaleAnimator3.setRepeatCount(Animation.INFINITE);
        scaleAnimator3.setRepeatMode(ObjectAnimator.RESTART);
        mAnimatorSet.playTogether(scaleAnimator1, scaleAnimator2, scaleAnimator3);
        mAnimatorSet.setDuration(1000);
        // The 500 ms delay applies once, before the first cycle, not between repeats.
        mAnimatorSet.setStartDelay(500);
        mAnimatorSet.start(); 
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every child receives every result, so each page must ignore request codes that are not
        // its own.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null && fragments.size() > 0) {
            for (Fragment fragment : fragments) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
    
    @Override
    public boolean onBackPressed(){
        // The current page handles back first. Only when it returns false, or has not been
        // created, does the base class handle it.
        BaseFragment childFragment = (BaseFragment)getChildFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.viewpager + ":" + mViewPager.getCurrentItem());
        if(childFragment != null && childFragment.onBackPressed()){
            return true;
        }else{
            return super.onBackPressed();
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The animation repeats indefinitely, so it is stopped here.
        if (mAnimatorSet != null){
            mAnimatorSet.removeAllListeners();
            mAnimatorSet.cancel();
        }
    }
    
    @Override
    public void hideActivateView(){
        // Hides the banner and stops its animation. A later onResume may show the banner again but
        // does not restart the animation.
        if (mActivateLayout != null){
            mActivateLayout.setVisibility(View.GONE);
        }
        if (mAnimatorSet != null){
            mAnimatorSet.removeAllListeners();
            mAnimatorSet.cancel();
        }
    }
    
    @Override
    public void setCurrentItem(int itemPos) {
        // Ignored until onCreateView has created the pager.
        if (mViewPager != null) {
            mViewPager.setCurrentItem(itemPos);
        }
    }

}
