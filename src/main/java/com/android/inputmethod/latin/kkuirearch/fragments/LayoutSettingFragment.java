/*
 * Shows four layout-setting pages (top row, relayout, arrow keys, resize) in a ViewPager with a
 * sliding tab strip, above a banner that asks the user to enable or select the keyboard. onCreate
 * builds the page list from the fragment arguments. onCreateView inflates the content and sets up
 * the banner and its pulse animation. onActivityCreated then wires the adapter, the tabs and the
 * first page. Page order in mFragments must match the position switches for titles and tracked
 * events.
 */
package com.android.inputmethod.latin.kkuirearch.fragments;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.inputmethod.latin.kkuirearch.views.SlidingTabLayout;
import com.android.inputmethod.latin.setup.SetupActivity;
import com.brinefen.keyboard.R;

import emoji.keyboard.emoticonkeyboard.extras.EventTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment which shows its sub fragments in a sliding tab layout.
 */
public class LayoutSettingFragment extends BaseFragment {

    private ViewPager mViewPager;
    /**
     * Index order defines tab positions; getPageTitle and onPageSelected switch on the same
     * indices 0 to 3.
     */
    private List<Fragment> mFragments;
    private String mShowType;
    /**
     * Kept so onActivityCreated can read "ItemNumber" after init has run.
     */
    private Bundle mArgs;
    /**
     * Pager and tabs are looked up inside this view, so onCreateView must run before
     * onActivityCreated.
     */
    private View mContentView;
    // activate keyboard
    private TextView mActivateView;
    private RelativeLayout mActivateLayout;
    private ImageView mOutLayerAnim;
    private ImageView mInnerLayerAnim;
    /**
     * Pulse on the outer ring; hideActivateView and onDestroy cancel it.
     */
    private AnimatorSet mAnimatorSet;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        mFragments = new ArrayList<>();
        // The fragment must be created with arguments, because mArgs is read without a null check.
        mArgs = getArguments();
        // Falls back to "hide" when no type is given; only the top-row page receives this value.
        mShowType = mArgs.getString("type", "hide");
        // top row fragment
        Bundle args = new Bundle();
        args.putString("type", mShowType);
        TopRowSettingFragment topRowSettingFragment = new TopRowSettingFragment();
        topRowSettingFragment.setArguments(args);
        mFragments.add(topRowSettingFragment);

        // The remaining pages are created without arguments.
        mFragments.add(new RelayoutSettingFragment());
        mFragments.add(new ArrowKeysSettingFragment());
        mFragments.add(new ResizeSettingFragment());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated content goes in at index 0, before any children the base view already
        // holds. If the base returns null, the content is not attached, but the banner views are
        // still initialised.
        ViewGroup rootView = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
        mContentView = inflater.inflate(R.layout.fragment_with_sliding_tab, container, false);
        if (null != rootView) {
            rootView.addView(mContentView, 0);
        }
        initActivateView(mContentView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // keyboard status check
        if (null != mActivateLayout) {
            // The banner is shown unless the keyboard is both enabled and current. It is
            // re-checked on every resume, since either state can change while the user is away in
            // system screens.
            if (!SetupActivity.isImeEnabled(mActivity, mImm) || !SetupActivity.isImeCurrent(mActivity, mImm)) {
                mActivateLayout.setVisibility(View.VISIBLE);
            } else {
                mActivateLayout.setVisibility(View.GONE);
            }
        }
    }
    
    private void initActivateView(View view) {
        mActivateView = (TextView) view.findViewById(R.id.activate_keyboard_hint);
        mActivateLayout = (RelativeLayout) view.findViewById(R.id.relative_activate_keyboard);
        mOutLayerAnim = (ImageView) view.findViewById(R.id.iv_activate_keyboard_out_layer_anim);
        mInnerLayerAnim = (ImageView) view.findViewById(R.id.iv_activate_keyboard_inner_layer_anim);
        // Same test as onResume, with the branches inverted.
        if (SetupActivity.isImeEnabled(mActivity, mImm) && SetupActivity.isImeCurrent(mActivity, mImm)) {
            mActivateLayout.setVisibility(View.GONE);
        } else {
            mActivateLayout.setVisibility(View.VISIBLE);
        }
        mActivateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the user to the first unmet step: the IME settings if the keyboard is not
                // enabled, otherwise the IME picker. If both steps are done, only the event is
                // tracked.
                if (!SetupActivity.isImeEnabled(mActivity, mImm)) {
                    showIMESettings(false);
                } else if (!SetupActivity.isImeCurrent(mActivity, mImm)) {
                    showIMEPicker();
                }
                EventTracker.trackEvent(mActivity, "ACTIVATE_KEYBOARD_MainActivity");
            }
        });
        mAnimatorSet = new AnimatorSet();
        // The outer ring scales from 1x to 6x while alpha fades from 1 to 0.3. The set repeats
        // indefinitely at 1000 ms per cycle, after a 500 ms start delay.
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(mOutLayerAnim, "scaleY", 1.0f, 6f);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(mOutLayerAnim, "scaleX", 1.0f, 6f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(mOutLayerAnim, "alpha", 1f, .3f);
        scaleY.setRepeatCount(ValueAnimator.INFINITE);
        scaleY.setRepeatMode(ValueAnimator.INFINITE);
        scaleX.setRepeatCount(ValueAnimator.INFINITE);
        scaleX.setRepeatMode(ValueAnimator.INFINITE);
        alpha.setRepeatCount(ValueAnimator.INFINITE);
        alpha.setRepeatMode(ValueAnimator.INFINITE);
        mAnimatorSet.playTogether(scaleY, scaleX, alpha);
        mAnimatorSet.setDuration(1000);
        mAnimatorSet.setStartDelay(500);
        mAnimatorSet.start();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mViewPager = (ViewPager)mContentView.findViewById(R.id.viewpager);
        // Uses the child fragment manager because the pages are nested inside this fragment.
        LayoutSettingAdapter mPagerAdapter = new LayoutSettingAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        SlidingTabLayout slidingTabLayout = (SlidingTabLayout)mContentView.findViewById(R.id.indicator_tab);
        slidingTabLayout.setCustomTabView(R.layout.sliding_tab_indicator);
        slidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.white));
        slidingTabLayout.setDistributeEvenly(false);
        slidingTabLayout.setViewPager(mViewPager);
        slidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // For example, position 1 yields "LayoutSettingFragment_Relayout"; a position
                // outside 0 to 3 sends the bare prefix.
                String eventString = "LayoutSettingFragment_";
                switch (position) {
                    case 0:
                        eventString += "TopRow";
                        break;
                    case 1:
                        eventString += "Relayout";
                        break;
                    case 2:
                        eventString += "ArrowKey";
                        break;
                    case 3:
                        eventString  += "Resize";
                        break;
                    default:
                        break;
                }
                EventTracker.trackEvent(getActivity(), eventString);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // getInt returns 0 when "ItemNumber" is absent, so the first tab opens.
        mViewPager.setCurrentItem(mArgs.getInt("ItemNumber"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After clearing, the adapter's getCount reports 0 pages.
        if (null != mFragments && !mFragments.isEmpty()) {
            mFragments.clear();
        }
        if (null != mAnimatorSet) {
            mAnimatorSet.removeAllListeners();
            mAnimatorSet.cancel();
        }
    }

    /**
     * Serves pages straight from mFragments. FragmentPagerAdapter keeps pages it has created in
     * the fragment manager, so getItem is asked for each position only when no fragment exists for
     * it yet.
     */
    class LayoutSettingAdapter extends FragmentPagerAdapter {

        public LayoutSettingAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            // Returns 0 when the list is null or empty, so the pager shows no pages rather than
            // failing.
            return (null != mFragments && !mFragments.isEmpty()) ? mFragments.size() : 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // A position outside 0 to 3 gets an empty title.
            String title = "";
            switch (position) {
                case 0:
                    title = getString(R.string.layout_setting_top_row_page_title);
                    break;
                case 1:
                    title = getString(R.string.layout_setting_one_hand_page_title);
                    break;
                case 2:
                    title = getString(R.string.layout_setting_arrow_key_page_title);
                    break;
                case 3:
                    title = getString(R.string.layout_setting_resize_page_title);
                    break;
                default:
                    break;
            }
            return title;
        }
    }

    @Override
    public void hideActivateView() {
        // Null checks cover calls made before onCreateView has found the banner and built the
        // animation.
        if (null != mActivateLayout) {
            mActivateLayout.setVisibility(View.GONE);
        }
        if (null != mAnimatorSet) {
            mAnimatorSet.removeAllListeners();
            mAnimatorSet.cancel();
        }
    }

    @Override
    public void setCurrentItem(int item) {
        // Has no effect until onActivityCreated has assigned the pager.
        if (null != mViewPager) {
            mViewPager.setCurrentItem(item);
        }
    }
}
