/*
 * Hosts seven pages in a ViewPager under a sliding tab strip, and puts an activation banner above
 * them while the keyboard is not both enabled and current. The Activity stored by onAttach and the
 * page list built in onCreate must both exist before onCreateView, which reads them. Three tabs
 * show an update dot driven by a default-true boolean preference, and selecting that page hides
 * the dot and stores false. Each page selection updates mPosition for the options menu and the
 * floating button, selects a nav item on the host, steps the host's ad counter and logs an event.
 * The host must be a KKEmojiSetupActivity.
 */
package com.android.inputmethod.latin.kkuirearch.fragments;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.inputmethod.latin.kkuirearch.KKEmojiSetupActivity;
import com.android.inputmethod.latin.kkuirearch.StickersSortActivity;
import com.android.inputmethod.latin.kkuirearch.adapter.ThemePagerAdapter;
import com.android.inputmethod.latin.kkuirearch.views.SlidingTabLayout;
import com.android.inputmethod.latin.setup.SetupActivity;
import com.brinefen.keyboard.R;
import com.umeng.onlineconfig.OnlineConfigAgent;

import emoji.keyboard.emoticonkeyboard.extras.EventTracker;

import java.util.ArrayList;
import java.util.List;

public class ThemeManagerFragment extends BaseFragment{

    public static final String GO_THEME_PACKAGE_PREFIX = "com.jb.gokeyboard.theme.";

    public static final String ACTION_KAKA_THEME_CHANGED = "emoji.keyboard.emoticonkeyboard.KAKA_THEME_CHANGED";

    public static final String ACTION_GO_THEME_CHANGED = "emoji.keyboard.emoticonkeyboard.GO_THEME_CHANGED";

    public static final int KAKA_KEYBOARD_THEME_ID = 17;

    private int[] mColorItemIDs = new int[] {
            R.color.dark_purple_color,
            R.color.dark_green_color,
            R.color.xdarker_orange_color,
            R.color.darker_blue_color,
            R.color.xdark_purple_color,
            R.color.dark_holo_blue_color,
            R.color.green_color
    };

    /**
     * Index of the page last reported by onPageSelected, and 0 until the first change. The options
     * menu callbacks compare the adapter title at this index with the sticker page title.
     */
    private int mPosition;

    /**
     * Pages in tab order: 0 local themes, 1 featured, 2 emoji settings, 3 stickers, 4 art, 5
     * popular, 6 category. The position switches in onCreateView depend on this order. The list is
     * cleared and nulled in onDestroy.
     */
    private List<Fragment> fragments;

    /**
     * Set in onAttach and used by the tab callback, the page listener, the activation checks and
     * the menus.
     */
    private Activity mActivity;

    private ViewPager mViewPager;

    private RelativeLayout mActivateLayout;

    private TextView mActivateView;

    /**
     * Update dots found by the tab callback for tabs 1, 2 and 5, and hidden again by
     * onPageSelected.
     */
    private ImageView mFeaturedThemeUpdateHint;

    private ImageView mEmojiPluginUpdateHint;

    private ImageView mPopularThemeUpdateHint;

    private ImageView mOutLayerAnim;

    private ImageView mInnerLayerAnim;

    /**
     * Pulse on the banner's outer layer; cancelled by hideActivateView, onDestroyView and
     * onDestroy.
     */
    private AnimatorSet mAnimatorSet;

    SlidingTabLayout slidingTab;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        init();
    }

    /**
     * Called from onCreate so that the list exists before onCreateView sizes the pager from it.
     * Reordering these add calls changes which page each position case in onCreateView acts on.
     */
    private void init() {
        fragments = new ArrayList<Fragment>();
        LocalThemeFragment mLocalThemeFragment = new LocalThemeFragment();
        // The two online theme pages share one class and differ only in the API string resource
        // and the tag passed in.
        OnlineThemeFragment mOnlineThemeFeaturedFragment = OnlineThemeFragment.newInstance(getString(R.string.online_theme_featured_info_api), "featuredThemeFragment");
        OnlineThemeFragment mOnlineThemePopularFragment = OnlineThemeFragment.newInstance(getString(R.string.online_theme_popular_info_api), "popularThemeFragment");
        EmojiSettingFragment mEmojiSettingFragment = new EmojiSettingFragment();
        StickerGalleryFragment stickersFragment = StickerGalleryFragment.newInstance();

        ArtSettingsFragment artSettingsFragment = new ArtSettingsFragment();
        CategoryFragment categoryFragment = CategoryFragment.newInstance(getString(R.string.online_theme_category_info_api));
        fragments.add(mLocalThemeFragment);
        fragments.add(mOnlineThemeFeaturedFragment);
        fragments.add(mEmojiSettingFragment);
        fragments.add(stickersFragment);
        fragments.add(artSettingsFragment);
        fragments.add(mOnlineThemePopularFragment);
        fragments.add(categoryFragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class supplies the root, and the tab content is inserted at index 0 so that it
        // draws beneath any children the base root already holds.
        ViewGroup rootView = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);

        View contentView = inflater.inflate(R.layout.fragment_with_sliding_tab, container, false);
        if (rootView != null) {
            rootView.addView(contentView,0);
        }
        mViewPager = (ViewPager) contentView.findViewById(R.id.viewpager);
        // With seven pages the limit is 6, so every page stays alive and each tab keeps its state
        // and views across swipes.
        mViewPager.setOffscreenPageLimit(fragments.size() - 1);
        mViewPager.setAdapter(new ThemePagerAdapter(mActivity, getChildFragmentManager(), fragments));
        slidingTab = (SlidingTabLayout) contentView.findViewById(R.id.indicator_tab);
        slidingTab.setCustomTabView(R.layout.sliding_tab_indicator);
        slidingTab.setSelectedIndicatorColors(getResources().getColor(R.color.white));
        // Tabs 1, 2 and 5 get an update dot. The preferences default to true, so a dot shows until
        // its page has been visited once.
        slidingTab.setTabViewCallBack(new SlidingTabLayout.TabViewCallback() {
            @Override
            public void setTabView(View tabView, int position) {
                switch (position) {
                    case 1:
                        mFeaturedThemeUpdateHint = (ImageView)tabView.findViewById(R.id.online_theme_update_hint);
                        if (PreferenceManager.getDefaultSharedPreferences(mActivity).getBoolean("pref_online_theme_update", true)) {
                            mFeaturedThemeUpdateHint.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 2:
                        mEmojiPluginUpdateHint = (ImageView)tabView.findViewById(R.id.online_theme_update_hint);
                        // The emoji dot shows only while the emoji plugin is present, and
                        // onPageSelected hides it under the same test.
                        if (EventTracker.hasEmojiPlugin(mActivity)) {
                            if (PreferenceManager.getDefaultSharedPreferences(mActivity).getBoolean("pref_emoji_plugin_update", true)) {
                                mEmojiPluginUpdateHint.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    case 5:
                        mPopularThemeUpdateHint = (ImageView)tabView.findViewById(R.id.online_theme_update_hint);
                        if (PreferenceManager.getDefaultSharedPreferences(mActivity).getBoolean("pref_online_popular_theme_update", true)) {
                            mPopularThemeUpdateHint.setVisibility(View.VISIBLE);
                        }
                        break;
                }
            }
        });
        slidingTab.setViewPager(mViewPager);
        slidingTab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
            	// Returns early when no Activity has been attached.
            	if (mActivity == null) {
            		return;
            	}
                mPosition = position;
                // Rebuilds the options menu so that onCreateOptionsMenu sees the new mPosition,
                // which adds or drops the sticker sort item.
                mActivity.invalidateOptionsMenu();

                // Pages 2, 3 and 4 set an event name below, and the other pages leave this value
                // as it is.
                String cameraId = "";
                KKEmojiSetupActivity activity = (KKEmojiSetupActivity) mActivity;
                int nav = activity.navPositionIndex;
                // The host's counter splits page changes. On the first change it is 0, so an ad is
                // loaded and pendingFlag is set. On the second change it is 1, so the pending ad
                // is shown if lifecycleHelper exists.
                if (nav == 0) {
                    String param = OnlineConfigAgent.getInstance().getConfigParams(activity, "mopub_setting_interstitial_ad_visible");
                    // Only the exact string "0" turns the ad off. A null or any other value leaves
                    // it on, because "0".equals(null) is false.
                    boolean interstitialADVisible = !(("0").equals(param));
                    if (!interstitialADVisible) {
                        Log.d("AdManager", "Have no interstitial ad with config [" + param + "]");
                    }

                    boolean shouldCheck = interstitialADVisible;
                    if (shouldCheck && !activity.pendingFlag) {
                        activity.lifecycleHelper.loadAd();
                        activity.pendingFlag = true;
                    }
                } else if (activity.pendingFlag && activity.lifecycleHelper != null) {
                    activity.lifecycleHelper.showAd();
                }
                // Incremented on every selection, so the load branch applies only to the first
                // selection that reaches this point.
                activity.navPositionIndex++;

                // Each case picks the floating button through the base class helpers and the host
                // nav item that matches the page.
                switch (position) {
                    case 0:
                        showPlayBtn();
                        activity.selectNavItem(0);
                        break;
                    case 1:
                        mFeaturedThemeUpdateHint.setVisibility(View.GONE);
                        // Storing false keeps the tab callback from showing the dot again the next
                        // time the view is built.
                        PreferenceManager.getDefaultSharedPreferences(mActivity).edit().putBoolean("pref_online_theme_update", false).apply();

                        showMoreThemeBtn();
                        activity.selectNavItem(0);
                        break;
                    case 2:
                        cameraId = "EmojiPluginAndArtFragment_Plugin";
                        if (EventTracker.hasEmojiPlugin(mActivity)) {
                            mEmojiPluginUpdateHint.setVisibility(View.GONE);
                            PreferenceManager.getDefaultSharedPreferences(mActivity).edit().putBoolean("pref_emoji_plugin_update", false).apply();
                        }
                        showPlayBtn();
                        activity.selectNavItem(2);
                        break;
                    case 5:
                        mPopularThemeUpdateHint.setVisibility(View.GONE);
                        PreferenceManager.getDefaultSharedPreferences(mActivity).edit().putBoolean("pref_online_popular_theme_update", false).apply();

                        showMoreThemeBtn();
                        activity.selectNavItem(0);
                        break;
                    case 6:
                        hideFABtn();
                        activity.selectNavItem(0);
                        break;
                    case 4:
                        cameraId = "EmojiPluginAndArtFragment_Art";
                        showMoreArtBtn();
                        activity.selectNavItem(7);
                        break;
                    case 3:
                        cameraId = "NavigationDrawer_Sticker_Gallery";
                        hideFABtn();
                        activity.selectNavItem(12);
                        break;
                    default:
                        break;
                }

                // Runs on every selection with the name chosen in the switch above.
                EventTracker.logEvent(mActivity, cameraId);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // getInt gives 0 when "ItemNumber" is absent. The arguments Bundle itself is dereferenced
        // here, so it must be set.
        Bundle bundle = getArguments();
        mViewPager.setCurrentItem(bundle.getInt("ItemNumber"));

        // Needed for onCreateOptionsMenu and onPrepareOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);


        initActivateView(contentView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mActivateLayout != null) {
            // Rechecked on every resume because the result can change while another screen, such
            // as the one opened by showIMESettings, is in front. The banner shows unless both
            // SetupActivity.isImeEnabled and SetupActivity.isImeCurrent return true.
            boolean isSetActivated = SetupActivity.isImeEnabled(mActivity, mImm) && SetupActivity.isImeCurrent(mActivity, mImm);
            if (!isSetActivated) {
                mActivateLayout.setVisibility(View.VISIBLE);
            } else {
                mActivateLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Finds the banner views, sets the banner's visibility from the same test that onResume uses,
     * wires the click and starts the pulse.
     */
    private void initActivateView(View contentView) {
        mActivateView = (TextView) contentView.findViewById(R.id.activate_keyboard_hint);
        mActivateLayout = (RelativeLayout) contentView.findViewById(R.id.relative_activate_keyboard);
        mOutLayerAnim = (ImageView) contentView.findViewById(R.id.iv_activate_keyboard_out_layer_anim);
        mInnerLayerAnim = (ImageView) contentView.findViewById(R.id.iv_activate_keyboard_inner_layer_anim);
        boolean isSetActivated = SetupActivity.isImeEnabled(mActivity, mImm) && SetupActivity.isImeCurrent(mActivity, mImm);
        if (!isSetActivated) {
            mActivateLayout.setVisibility(View.VISIBLE);
        } else {
            mActivateLayout.setVisibility(View.GONE);
        }
        mActivateLayout.setOnClickListener(new View.OnClickListener() {
                                               @Override
                                               public void onClick(View v) {
                                                   // The click walks the setup steps in order: if the
                                                   // IME is not enabled, the IME settings open. If it
                                                   // is enabled but not current, the picker opens. If
                                                   // both hold, nothing opens, but the event is still
                                                   // logged.
                                                   if (!SetupActivity.isImeEnabled(mActivity, mImm)) {
                                                       showIMESettings(false);
                                                   } else if (!SetupActivity.isImeCurrent(mActivity, mImm)) {
                                                       showIMEPicker();
                                                   }

                                                   EventTracker.logEvent(mActivity, "ACTIVATE_KEYBOARD_MainActivity");
                                               }
                                           }
        );

        // Pulses the outer layer: scale 1 to 6 and alpha 1 to 0.3 over 1000 ms, then back, after a
        // 500 ms delay. Repeat count and mode are set on each animator because the set has no
        // repeat of its own. The loop runs until hideActivateView, onDestroyView or onDestroy
        // cancels it.
        mAnimatorSet = new AnimatorSet();
        ObjectAnimator yBig = ObjectAnimator.ofFloat(mOutLayerAnim, "scaleY", 1f, 6f);
        ObjectAnimator xBig = ObjectAnimator.ofFloat(mOutLayerAnim, "scaleX", 1f, 6f);
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(mOutLayerAnim, "alpha", 1f, 0.3f);
        yBig.setRepeatCount(ObjectAnimator.INFINITE);
        yBig.setRepeatMode(ObjectAnimator.REVERSE);

        xBig.setRepeatCount(ObjectAnimator.INFINITE);
        xBig.setRepeatMode(ObjectAnimator.REVERSE);

        alphaAnim.setRepeatCount(ObjectAnimator.INFINITE);
        alphaAnim.setRepeatMode(ObjectAnimator.REVERSE);

        mAnimatorSet.playTogether(yBig, xBig, alphaAnim);
        mAnimatorSet.setDuration(1000);
        mAnimatorSet.setStartDelay(500);
        mAnimatorSet.start();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for the listeners and menus, which run after attach.
        this.mActivity = activity;

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Only the sticker page adds the sort item with its custom action view and removes the
        // application-box and search items. The match is by page title, not by index.
        if (mActivity.getString(R.string.sticker_page_title).equals(mViewPager.getAdapter().getPageTitle(mPosition))) {
            inflater.inflate(R.menu.menu_stickers_gallery, menu);
            LayoutInflater minflater = LayoutInflater.from(mActivity);
			// Inflated with no parent because the view is handed to the menu item as its action
			// view.
			View mSortCustomView = minflater.inflate(R.layout.menu_sticker_gallery_view, null);
			menu.findItem(R.id.action_sort).setActionView(mSortCustomView);
            menu.removeItem(R.id.action_application_box);
            menu.removeItem(R.id.menu_search);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (mActivity.getString(R.string.sticker_page_title).equals(mViewPager.getAdapter().getPageTitle(mPosition))) {
            // The click listener goes on the action view because a custom action view receives the
            // clicks, not the menu item.
            View view = menu.findItem(R.id.action_sort).getActionView();
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, StickersSortActivity.class);
                    startActivity(intent);
                }
            });
        }
    }

	
    @Override
    public void onDestroyView() {
        // Listeners are removed first so that cancel reports to none of them, and the infinite
        // pulse stops before its views are released.
        if (mAnimatorSet != null) {
            mAnimatorSet.removeAllListeners();
            mAnimatorSet.cancel();
        }
        super.onDestroyView();
    }

	@Override
	public void onDestroy() {
		// After this, fragments is null and must not be read again.
		if (fragments != null && !fragments.isEmpty()) {
			fragments.clear();
			fragments = null;
		}
		if (mAnimatorSet != null) {
			mAnimatorSet.removeAllListeners();
			mAnimatorSet.cancel();
		}
		System.gc();
        super.onDestroy();
    }

    @Override
    public void hideActivateView() {
        if (mActivateLayout != null) {
            mActivateLayout.setVisibility(View.GONE);
        }
        if (mAnimatorSet != null) {
            mAnimatorSet.removeAllListeners();
            mAnimatorSet.cancel();
        }
    }

    @Override
    public void setCurrentItem(int position) {
        if (mViewPager != null) {
            mViewPager.setCurrentItem(position);
        }
    }

}
