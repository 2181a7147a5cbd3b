/*
 * Shows GIF pages in a ViewPager in one of two modes. Category mode shows tabs over ten fixed
 * categories; search mode shows a single page for one query. editChanged switches modes by
 * swapping mCurrentSearchCategory and the tab strip's visibility. The adapter reads both when it
 * builds pages, and because getItemPosition returns POSITION_NONE, notifyDataSetChanged rebuilds
 * every page. The tab strip's visibility doubles as the mode flag for instantiateItem and
 * isCloseGifSearchActivity. The selected tab is saved on entering search mode and restored on
 * leaving it.
 */
package com.android.inputmethod.latin.kkuirearch.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.inputmethod.keyboard.GifSearchPageView;
import com.android.inputmethod.latin.kkuirearch.views.SlidingTabLayout;
import com.brinefen.keyboard.R;

public class GifSearchFragment  extends BaseFragment implements ViewPager.OnPageChangeListener{
	/**
	 * The order must match the getPageTitle cases 0 to 9, since each position's key and title are
	 * looked up separately.
	 */
	public static final String[] GIF_SEARCH_CATEGORY = new String[] {
			"home", "reactions","emoji sticker","emotions","memes","animals","anime","art design","decades","holiday"
	};
	/**
	 * The tab index that was selected when search mode was entered, restored when category mode
	 * returns.
	 */
	private int mCurrentViewPagerItem = 0;
	private ViewPager mViewPager;
	private SlidingTabLayout mSlidingTab;
	/**
	 * Either GIF_SEARCH_CATEGORY itself or a one-element array holding the encoded query.
	 */
	private String[] mCurrentSearchCategory;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.gif_search_fragment, container, false);
		mViewPager = (ViewPager) rootView.findViewById(R.id.gif_search_fragment_viewpager);
		// Assigned before setAdapter below, since getCount reads it and it stays null until this
		// line.
		mCurrentSearchCategory = GIF_SEARCH_CATEGORY;
		mViewPager.setOffscreenPageLimit(0);
		mViewPager.setPersistentDrawingCache(ViewGroup.PERSISTENT_NO_CACHE);
		mViewPager.setAdapter(mGifPagerAdapter);
		mSlidingTab = (SlidingTabLayout)rootView.findViewById(R.id.gif_search_fragment_indicator_tab);
		mSlidingTab.setCustomTabView(R.layout.gif_search_sliding_tab_indicator);
		mSlidingTab.setSelectedIndicatorColors(getResources().getColor(R.color.white));
		mSlidingTab.setDistributeEvenly(true);
		mSlidingTab.setViewPager(mViewPager);
		mSlidingTab.setOnPageChangeListener(this);
		return rootView;
	}

	/**
	 * Created as a field initializer, so it exists before any view does; its methods assume
	 * onCreateView has already set the tab strip and the category array.
	 */
	private PagerAdapter mGifPagerAdapter = new PagerAdapter() {

		@Override
		public int getCount() {
			return mCurrentSearchCategory.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
				GifSearchPageView gifSearchPageView
						= (GifSearchPageView)LayoutInflater.from(container.getContext()).inflate(
						R.layout.gif_search_page, container, false);
				// In category mode the home page gets an empty key, and other pages get their
				// category name. In search mode, editChanged("cats") hides the tabs, so page 0 is
				// the only page and gets the key "cats".
				if(mSlidingTab.getVisibility() == View.VISIBLE && position == 0) {
					gifSearchPageView.setGifKey("");
				}else {
					gifSearchPageView.setGifKey(mCurrentSearchCategory[position]);
				}
			container.addView(gifSearchPageView);
			return gifSearchPageView;
		}

		@Override
		public int getItemPosition(Object object) {
			// Marks every existing page as gone, so each change of mode destroys and re-creates
			// all pages with their new keys.
			return POSITION_NONE;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Positions past 9 fall through to the default case and get an empty title.
			String title = "";
			switch (position){
				case 0:
					title = getString(R.string.gif_tab_title_home);
					break;
				case 1:
					title = getString(R.string.gif_tab_title_reactions);
					break;
				case 2:
					title = getString(R.string.gif_tab_title_stickers);
					break;
				case 3:
					title = getString(R.string.gif_tab_title_Emotions);
					break;
				case 4:
					title = getString(R.string.gif_tab_title_memes);
					break;
				case 5:
					title = getString(R.string.gif_tab_title_animals);
					break;
				case 6:
					title = getString(R.string.gif_tab_title_anime);
					break;
				case 7:
					title = getString(R.string.gif_tab_title_art_design);
					break;
				case 8:
					title = getString(R.string.gif_tab_title_decades);
					break;
				case 9:
					title = getString(R.string.gif_tab_title_holiday);
					break;
				default:
					break;
			}
			return title;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager)container).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	};

	public void editChanged(String args) {
		if(TextUtils.isEmpty(args)) {
			mCurrentSearchCategory = GIF_SEARCH_CATEGORY;
			mSlidingTab.setVisibility(View.VISIBLE);
		} else {
			// The index is saved only when leaving category mode, so a second search in a row does
			// not overwrite it with the single result page's index 0.
			if(mSlidingTab.getVisibility() == View.VISIBLE) {
				mCurrentViewPagerItem = mViewPager.getCurrentItem();
			}
			mCurrentSearchCategory = new String[]{args};
			mSlidingTab.setVisibility(View.GONE);
		}
		// Called after the visibility change, because instantiateItem reads the tab visibility to
		// choose page 0's key.
		mGifPagerAdapter.notifyDataSetChanged();
		// This is an identity comparison, which is true only after the empty-argument branch has
		// restored the shared array.
		if (mCurrentSearchCategory == GIF_SEARCH_CATEGORY) {
			mViewPager.setCurrentItem(mCurrentViewPagerItem);
		}
	}

	public boolean isCloseGifSearchActivity() {
		// Returns true in category mode. GifGalleryFragment then lets back leave the screen
		// instead of clearing a search.
		return mSlidingTab.getVisibility() == View.VISIBLE;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
