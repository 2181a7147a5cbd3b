/*
 * Shows a paged grid of downloadable keyboard themes fetched from a server endpoint. Themes whose
 * package is already installed are left out, and unless ads are removed the theme adapter is
 * wrapped in a MoPub ad adapter. Requests, results and retries all pass through OnlineHandler
 * messages. MSG_START reads a cached JSON copy for the featured or popular tab, then asks for a
 * fresh list, a hash or both, and a changed hash triggers a re-fetch. The filtered list is kept in
 * full in mOnlineThemes, while the adapter sees a growing slice in mShownThemeList, 16 items per
 * page. The first load waits until the fragment is attached and visible, and a theme-change
 * broadcast restarts it.
 */
package com.android.inputmethod.latin.kkuirearch.fragments;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.inputmethod.latin.kkuirearch.adapter.ThemeAdapter;
import com.android.inputmethod.latin.kkuirearch.utils.Utils;
import com.android.inputmethod.latin.kkuirearch.utils.ViewPulseAnimator;
import com.android.inputmethod.latin.kkuirearch.views.fab.FloatingActionButton;
import com.android.inputmethod.latin.kkuirearch.views.paging.gridview.LoadingView;
import com.android.inputmethod.latin.kkuirearch.views.paging.gridview.PagingGridView;
import com.android.inputmethod.latin.settings.KeyToneSettings;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brinefen.keyboard.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.mopub.nativeads.FacebookAdRenderer;
import com.mopub.nativeads.GooglePublisherViewRenderer;
import com.mopub.nativeads.GoogleUnifiedAdRenderer;
import com.mopub.nativeads.MoPubAdAdapter;
import com.mopub.nativeads.MoPubNativeAdPositioning;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.MoPubVideoNativeAdRenderer;
import com.mopub.nativeads.VideoAdRenderer;
import com.mopub.nativeads.ViewBinder;
import com.miriria.ads.CampaignUtils;
import com.miriria.billing.BillingHelper;
import com.miriria.promotion.entity.OnlineThemeFromServer;
import com.miriria.promotion.entity.OnlineThemeInfo;
import com.miriria.promotion.util.PromotionUtils;
import com.umeng.analytics.MobclickAgent;

import emoji.keyboard.emoticonkeyboard.extras.EventTracker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.miriria.promotion.util.ServiceAddress;

public class OnlineThemeFragment extends BaseFragment {

    /**
     * Bundle keys under which newInstance stores the endpoint and the tab tag; onCreate reads them
     * back with the same keys.
     */
    private static final java.lang.String TAG = "TAG";
    private static final java.lang.String URL = "URL";
    /**
     * Message codes switched on in OnlineHandler.handleMessage; their values only need to be
     * distinct.
     */
    private static final int MSG_START = 0;
    private static final int MSG_NET_REQUEST_HASH = 1;
    private static final int MSG_NET_REQUEST_INFO = 2;
    private static final int MSG_NET_ERROR = 3;
    private static final int MSG_ERROR = 4;
    private static final int MSG_NET_SUC = 5;
    private static final int MSG_NET_HANDLE_HASH = 6;
    /**
     * Page n shows the first n * 16 themes, so mPageIndex 3 means up to 48 items are visible.
     */
    private static final int PAGE_ITEM_SIZE = 16;

	/**
	 * Featured and other tags use this key; popular appends its tag to it. All are filled from the
	 * featured hash endpoint.
	 */
	private static final String PREF_ONLINE_THEMES_HASH_CODE = "pref_online_themes_hash_code";

    //精选/热门主题列表的本地缓存,打开界面时先显示缓存数据
    private static final String PREF_ONLINE_THEME_INFO_CACHE = "pref_online_theme_info_cache";
    /**
     * Cache for the popular tab; category detail has no cache key, so MSG_START always sends it to
     * the network.
     */
    private static final String PREF_ONLINE_THEME_TOP_INFO_CACHE = "pref_online_theme_top_info_cache";

	/**
	 * Endpoint path handed to ServiceAddress.of by getInfoFromNet when MSG_NET_REQUEST_INFO runs.
	 */
	public String mUrl;
	/**
	 * Compared against three literal tags to pick the cache key, the ad unit, the analytics page
	 * name and the fab visibility; any other tag gets none of these.
	 */
	private String mTag;
    private Activity mActivity;
    private View mEmptyView;
    private View mPromptView;
    private View mLoadingView;
    private View mMainView;
    private ImageView iv_themes_slid_top_bottom;
	private LinearLayout mLoadingFail;
	private ThemeAdapter mOnlineThemeAdapter;
    PagingGridView mOnlineThemeGrid;
    private MoPubAdAdapter mAdAdapter;
	private AsyncHttpClient mAsyncHttpClient;
	private AnimatorSet mAnimatorSetOnline;
    /**
     * Complete filtered result of the latest successful parse, cleared and refilled each time
     * rather than appended to.
     */
    private ArrayList<OnlineThemeInfo> mOnlineThemes = new ArrayList<>();
    /**
     * The list given to ThemeAdapter; it is cleared and refilled in place followed by
     * notifyDataSetChanged, so the adapter is never handed a new list.
     */
    private List<OnlineThemeInfo> mShownThemeList = new ArrayList<>();
	/**
	 * One-based page count; it only grows in onLoadMoreItems, so a later refresh keeps the number
	 * of pages already shown.
	 */
	private int mPageIndex = 1;
    private ViewStub mPromptStub;
    private ViewStub mEmptyViewStub;
    private ViewStub mLoadingViewStub;
	/**
	 * Created during construction, so the no-argument Handler binds to that thread's looper; it
	 * holds the fragment only weakly.
	 */
	private OnlineHandler mHandler = new OnlineHandler(this);
    /**
     * Set once the first MSG_START is queued and never reset, so later visibility changes do not
     * reload.
     */
    private boolean isLazyLoaded;

	public static OnlineThemeFragment newInstance(String api, String tag) {
		OnlineThemeFragment onlineFragment = new OnlineThemeFragment();
		Bundle bundle = new Bundle();
		bundle.putString(URL, api);
		bundle.putString(TAG, tag);
		onlineFragment.setArguments(bundle);
		return onlineFragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept here because onCreate registers the receiver on it and every preference lookup and
		// toast uses it.
		mActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			mUrl = bundle.getString(URL);
			mTag = bundle.getString(TAG);
		}
        // Paired with unRegisterReceiver in onDestroy; both use mActivity, so the receiver is
        // registered on the activity, not the fragment.
        registerReceiver();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View containView = inflater.inflate(R.layout.fragment_online_theme, container, false);
		init(containView);
		return containView;
	}

	/**
	 * The stubs must be looked up before showLoadingView, which inflates the loading stub; the
	 * grid gets no adapter here, only later in initOnlineTheme.
	 */
	private void init(View mainView) {
        mMainView = mainView;
		mPromptStub = (ViewStub) mainView.findViewById(R.id.view_stub_prompt_container);
        mLoadingViewStub = (ViewStub) mainView.findViewById(R.id.view_stub_loading_container);
        showLoadingView();
        mOnlineThemeGrid = (PagingGridView) mainView.findViewById(R.id.themes_new);
        mOnlineThemeGrid.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mEmptyViewStub = (ViewStub) mainView.findViewById(R.id.view_stub_empty_container);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter is built here, after the grid exists; the theme list starts empty and is
		// filled once a response is parsed.
		mOnlineThemeAdapter = new ThemeAdapter(mActivity, mShownThemeList, mTag);
        // When ads are removed mAdAdapter stays null, and later code falls back to
        // mOnlineThemeAdapter.
        if (!BillingHelper.isAdsRemoved(mActivity)) {
            // 1. Create a ViewBinder instance
            ViewBinder viewBinder = new ViewBinder.Builder(R.layout.theme_native_ad_item)
                    .mainImageId(R.id.native_main_image)
                    .iconImageId(R.id.native_Icon)
                    .titleId(R.id.native_title)
                    .textId(R.id.native_body)
                    .callToActionId(R.id.native_action_button)
                    .privacyInformationIconImageId(R.id.native_ad_choice)
                    .setCtaClickable(true)
                    .setMainImageClickable(true)
                    .setTitleClickable(false)
                    .setTextClickable(false)
                    .setIconImageClickable(true)
                    .build();
// 2. Build a MoPubNativeAdPositioning.MoPubServerPositioning instance for the theme
            MoPubNativeAdPositioning.MoPubServerPositioning onlineAdPositioning = MoPubNativeAdPositioning.serverPositioning();
            FacebookAdRenderer facebookAdRenderer = new FacebookAdRenderer(viewBinder);
            MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer = new MoPubStaticNativeAdRenderer(viewBinder);
            GoogleUnifiedAdRenderer googleUnifiedAdRenderer = new GoogleUnifiedAdRenderer(viewBinder);
            GooglePublisherViewRenderer googlePublisherViewRenderer = new GooglePublisherViewRenderer(viewBinder);
            MoPubVideoNativeAdRenderer moPubVideoNativeAdRenderer = new MoPubVideoNativeAdRenderer(viewBinder);
            VideoAdRenderer videoAdRenderer = new VideoAdRenderer(viewBinder);
            // 3. Build a MoPubAdAdapter.
            mAdAdapter = new MoPubAdAdapter(mActivity, mOnlineThemeAdapter, onlineAdPositioning);
            mAdAdapter.registerAdRenderer(facebookAdRenderer);
            mAdAdapter.registerAdRenderer(googleUnifiedAdRenderer);
            mAdAdapter.registerAdRenderer(googlePublisherViewRenderer);
            mAdAdapter.registerAdRenderer(moPubVideoNativeAdRenderer);
            mAdAdapter.registerAdRenderer(videoAdRenderer);
            mAdAdapter.registerAdRenderer(moPubStaticNativeAdRenderer);
        }
        // Arms the grid to call onLoadMoreItems when the user scrolls to the end.
        mOnlineThemeGrid.setHasMoreItems(true);
        mOnlineThemeGrid.setPagingableListener(new PagingGridView.Pagingable() {
            @Override
            public void onLoadMoreItems() {
                // Example with 40 themes: on page 1, 2 * 16 = 32 is not above 40, so the page
                // becomes 2 and 32 show; next time 48 > 40 and 40 > 32, so all 40 show and "no
                // more" appears. With 32 themes on page 2, 32 > 32 fails, so only "no more" shows.
                if ((mPageIndex + 1) * PAGE_ITEM_SIZE > mOnlineThemes.size()) {
                    if (mOnlineThemes.size() > mPageIndex * PAGE_ITEM_SIZE) {
                        updateLastPageList(mOnlineThemes.size());
                        mOnlineThemeGrid.getLoadingView().showNoMore();
                        return;
                    } else {
                        mOnlineThemeGrid.getLoadingView().showNoMore();
                        return;
                    }
                }
                mPageIndex += 1;
                updatePageList();
            }
        });
        // Covers the case where the visible hint arrived before the view existed, when lazyLoad
        // returned early.
        lazyLoad();
	}

	/**
	 * Posts both outcomes back to mHandler, so parsing and view changes run on the handler's
	 * thread instead of the HTTP callback.
	 */
	public void getInfoFromNet(String api) {
		if (mAsyncHttpClient == null) {
			mAsyncHttpClient = new AsyncHttpClient();
		}
		// Timeout is in milliseconds, so a request gives up after 7 seconds and lands in
		// onFailure.
		mAsyncHttpClient.setTimeout(7000);
		mAsyncHttpClient.get(ServiceAddress.of(api), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				Message msg = mHandler.obtainMessage();
				msg.what = MSG_NET_SUC;
				// The body is decoded with the platform default charset.
				msg.obj = new String(bytes);
				mHandler.sendMessage(msg);
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				Message msg = mHandler.obtainMessage();
				msg.what = MSG_ERROR;
				mHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * On the first page with both cache keys empty, whatever the tab, the full-screen empty view
	 * is used; category detail also uses it on page 1; any other case shows the retry footer under
	 * the grid.
	 */
	public void setFailedView() {
		if (mPageIndex == 1 && (TextUtils.isEmpty(PreferenceManager.getDefaultSharedPreferences(mActivity).
                getString(PREF_ONLINE_THEME_INFO_CACHE, "")) && TextUtils.isEmpty(PreferenceManager.getDefaultSharedPreferences(mActivity).
                getString(PREF_ONLINE_THEME_TOP_INFO_CACHE, "")))) {
            setEmptyView();
        } else if (mPageIndex == 1 && "categoryDetailFragment".equals(mTag)) {
            setEmptyView();
        } else {
            showFailHint();
        }
	}

    /**
     * The empty view shows when either adapter reports zero items, and is hidden otherwise; the
     * loading view is hidden in every case.
     */
    public void setEmptyView() {
        //没数据 不出现失败的toast提示
        if (mAdAdapter != null && mAdAdapter.getCount() == 0) {
            showEmptyView();
        } else if (mOnlineThemeAdapter != null && mOnlineThemeAdapter.getCount() == 0) {
            showEmptyView();
        } else {
            hideEmptyView();
        }
        hideLoadingView();
    }

    /**
     * Exactly one of the footer's four child views is left visible, chosen by whether a network
     * connection is available.
     */
    private void showFailHint() {
        final LoadingView loadingView = mOnlineThemeGrid.getLoadingView();
        if (PromotionUtils.isNetworkAvailable(mActivity)) {
            loadingView.failedView.setVisibility(View.VISIBLE);
            loadingView.loadingProgress.setVisibility(View.GONE);
            loadingView.noNetworkView.setVisibility(View.GONE);
            loadingView.noMoreView.setVisibility(View.GONE);
        } else {
            loadingView.noNetworkView.setVisibility(View.VISIBLE);
            loadingView.loadingProgress.setVisibility(View.GONE);
            loadingView.failedView.setVisibility(View.GONE);
            loadingView.noMoreView.setVisibility(View.GONE);
        }
        loadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the retry while the footer reports it is loading; a retry goes straight to
                // MSG_NET_REQUEST_INFO, bypassing the cache and hash steps.
                if (!loadingView.isLoading) {
                    if (PromotionUtils.isNetworkAvailable(mActivity)) {
                        loadingView.loadingProgress.setVisibility(View.VISIBLE);
                        loadingView.noNetworkView.setVisibility(View.GONE);
                        loadingView.failedView.setVisibility(View.GONE);
                        loadingView.noMoreView.setVisibility(View.GONE);
                        mHandler.sendEmptyMessage(MSG_NET_REQUEST_INFO);
                    } else {
                        Toast.makeText(mActivity, R.string.net_unavailable, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
	}

	/**
	 * Parses the JSON twice: once to check that "themes" is non-empty, then with Gson. A missing
	 * "themes" field or bad JSON lands in the catch. The list stays as it was and the failure view
	 * shows.
	 */
	private void initOnlineTheme(String info) {
		// Collects only themes whose package is not installed on the device.
		ArrayList<OnlineThemeInfo> onlineInstalledThemes = new ArrayList<>();
		try {
			JSONObject jsonObject = new JSONObject(info);
			JSONArray jsonArray = jsonObject.getJSONArray("themes");
			// With an empty "themes" array nothing further runs: the lists, adapter and loading
			// view stay as they were.
			if (jsonArray.length() != 0) {
				Gson gson = new Gson();
				// Gson maps the whole body onto OnlineThemeFromServer; the org.json pass above
				// only checks the array.
				OnlineThemeFromServer onlineThemeFromServer = gson.fromJson(info, new TypeToken<OnlineThemeFromServer>() {}.getType());
				if (onlineThemeFromServer != null && onlineThemeFromServer.themes != null) {
					for (OnlineThemeInfo onlineThemeInfo : onlineThemeFromServer.themes) {
						// Filtering runs on every parse, so re-parsing the cache after an install
						// drops the installed theme.
						if (!PromotionUtils.isAppInstalled(mActivity, onlineThemeInfo.package_name)) {
							onlineInstalledThemes.add(onlineThemeInfo);
						}
					}
                    hideLoadingView();
                    if (!BillingHelper.isAdsRemoved(mActivity)) {
                        // The adapter is attached only on the first parse; later parses, from
                        // cache and then from the network, reuse it but call loadAds again.
                        if (mOnlineThemeGrid.getAdapter() == null) {
                            mOnlineThemeGrid.setAdapter(mAdAdapter);
                        }
                        if (mAdAdapter != null) {
                            if ("featuredThemeFragment".equals(mTag)) {
                                mAdAdapter.loadAds(mActivity.getString(R.string.online_theme_fragment_featured_mopub_ad_id));
                            } else if ("popularThemeFragment".equals(mTag)) {
                                mAdAdapter.loadAds(mActivity.getString(R.string.online_theme_fragment_popular_mopub_ad_id));
                            } else if ("categoryDetailFragment".equals(mTag)) {
                                mAdAdapter.loadAds(mActivity.getString(R.string.online_theme_fragment_category_detail_mopub_ad_id));
                            }
                        }
                    } else {
                        if (mOnlineThemeGrid.getAdapter() == null) {
                            mOnlineThemeGrid.setAdapter(mOnlineThemeAdapter);
                        }
                    }
					// The full list is replaced only after the adapter is in place; updatePageList
					// then applies the current mPageIndex to the new data.
					mOnlineThemes.clear();
					mOnlineThemes.addAll(onlineInstalledThemes);
					// The prompt keeps appearing on each parse until its image is tapped, which
					// disables the setting in initPromptLayout.
					if (KeyToneSettings.isThemePromptEnabled(PreferenceManager.getDefaultSharedPreferences(mActivity))) {
                        showPromptView();
					}
					updatePageList();
				}
			}
		} catch (JSONException e) {
			// Bad JSON or a missing "themes" array from the org.json step ends here.
			e.printStackTrace();
			hideLoadingView();
			setFailedView();
		}
	}

    /**
     * Lists of 16 or fewer are shown whole; longer ones show up to mPageIndex * 16, with the
     * subList end taken from Utils.clamp of that index and the list size.
     */
    private void updatePageList() {
        hideEmptyView();
        int endIndex = mPageIndex * PAGE_ITEM_SIZE;
        if (mOnlineThemes.size() > PAGE_ITEM_SIZE) {
            List<OnlineThemeInfo> list = mOnlineThemes.subList(0, Utils.clamp(endIndex, mOnlineThemes.size()));
            mShownThemeList.clear();
            mShownThemeList.addAll(list);
        } else {
            mShownThemeList.clear();
            mShownThemeList.addAll(mOnlineThemes);
        }
        mOnlineThemeAdapter.notifyDataSetChanged();
        // Re-arms paging, because onLoadMoreItems decides when there is nothing more.
        mOnlineThemeGrid.setHasMoreItems(true);
    }

    /**
     * length must not exceed mOnlineThemes.size(); the only caller passes the size, so the whole
     * list shows. Paging is not re-armed here.
     */
    private void updateLastPageList(int length) {
        hideEmptyView();
        List<OnlineThemeInfo> list = mOnlineThemes.subList(0, length);
        mShownThemeList.clear();
        mShownThemeList.addAll(list);
        mOnlineThemeAdapter.notifyDataSetChanged();
    }

	@Override
	public void onResume() {
		super.onResume();
		// The fab pulses on every resume until the IS_FIRST_ONLINE flag is cleared by tapping it.
		FloatingActionButton fab = (FloatingActionButton) mMainView.findViewById(R.id.fab);
		if (PreferenceManager.getDefaultSharedPreferences(mActivity).getBoolean("IS_FIRST_ONLINE", true)) {
			mAnimatorSetOnline = ViewPulseAnimator.startPulse(fab);
			if (mAnimatorSetOnline != null) {
				mAnimatorSetOnline.start();
			}
		}
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens a store search through CampaignUtils, then stops the pulse and clears the
				// flag so later resumes no longer start it.
				CampaignUtils.openMarketLink(mActivity, "market://search?q=pub:Example Studio");
				if (mAnimatorSetOnline != null) {
					mAnimatorSetOnline.removeAllListeners();
					mAnimatorSetOnline.end();
					mAnimatorSetOnline.cancel();
					// The flag is only written when a pulse animator exists, so a tap without a
					// running pulse leaves it unchanged.
					PreferenceManager.getDefaultSharedPreferences(mActivity).edit().putBoolean("IS_FIRST_ONLINE", false).apply();
				}
                EventTracker.trackEvent(mActivity, "ONLINE_THEME_MORE");
			}
		});
        // Each tab's analytics page start here is matched by an onPageEnd with the same name in
        // onPause.
        if ("featuredThemeFragment".equals(mTag)) {
            MobclickAgent.onPageStart(getString(R.string.featured_theme_page_title));
            fab.setVisibility(View.GONE);
        } else if ("popularThemeFragment".equals(mTag)) {
            fab.setVisibility(View.GONE);
            MobclickAgent.onPageStart(getString(R.string.popular_theme_page_title));
        } else if ("categoryDetailFragment".equals(mTag)) {
            fab.setVisibility(View.VISIBLE);
            MobclickAgent.onPageStart("CategoryDetail");
        }
    }

	@Override
	public void onPause() {
		super.onPause();
		// The pulse is stopped while paused; onResume starts a new one if the flag is still set.
		if (PreferenceManager.getDefaultSharedPreferences(mActivity).getBoolean("IS_FIRST_ONLINE", true)) {
			if (mAnimatorSetOnline != null) {
				mAnimatorSetOnline.removeAllListeners();
				mAnimatorSetOnline.end();
				mAnimatorSetOnline.cancel();
			}
		}
        if ("featuredThemeFragment".equals(mTag)) {
            MobclickAgent.onPageEnd(getString(R.string.featured_theme_page_title));
        } else if ("popularThemeFragment".equals(mTag)) {
            MobclickAgent.onPageEnd(getString(R.string.popular_theme_page_title));
        } else if ("categoryDetailFragment".equals(mTag)) {
            MobclickAgent.onPageEnd("CategoryDetail");
        }
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
        // Dropping queued messages stops pending loads from reaching this fragment's views after
        // it is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        if (mOnlineThemes != null && !mOnlineThemes.isEmpty()) {
            mOnlineThemes.clear();
        }
        if (mShownThemeList != null && !mShownThemeList.isEmpty()) {
            mShownThemeList.clear();
        }
        if (mOnlineThemeGrid != null) {
            // Detaching the adapter releases the grid's reference to it before the ad adapter is
            // destroyed.
            mOnlineThemeGrid.setAdapter(null);
        }
        if (mAdAdapter != null) {
            mAdAdapter.destroy();
        }
        unRegisterReceiver();
	}

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("emoji.keyboard.emoticonkeyboard.KAKA_THEME_CHANGED");
        mActivity.registerReceiver(mReceiver, filter);
    }

    private void unRegisterReceiver() {
        // Setting the field to null makes a second call a no-op, so the receiver is unregistered
        // once.
        if (mReceiver != null) {
            mActivity.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    /**
     * On a theme-change broadcast with a package name, and once a list has loaded, it reruns
     * MSG_START to re-read and re-filter the themes. It then refreshes whichever adapter has
     * items.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String themePackage;
            if ("emoji.keyboard.emoticonkeyboard.KAKA_THEME_CHANGED".equals(action)) {
                themePackage = intent.getStringExtra("theme_pkg");
                if (!TextUtils.isEmpty(themePackage) && !mOnlineThemes.isEmpty()) {
                    mHandler.sendEmptyMessage(MSG_START);
                    if (mAdAdapter != null && mAdAdapter.getCount() > 0) {
                        mAdAdapter.notifyDataSetChanged();
                    } else if (mOnlineThemeAdapter != null && mOnlineThemeAdapter.getCount() > 0) {
                        mOnlineThemeAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };

    /**
     * A ViewStub can be inflated only once, so show and hide both inflate on first use and
     * afterwards just toggle visibility; INVISIBLE keeps the layout space.
     */
    private void showLoadingView() {
        if (mLoadingView == null) {
            mLoadingView = mLoadingViewStub.inflate();
        }
        mLoadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoadingView() {
        if (mLoadingView == null) {
            mLoadingView = mLoadingViewStub.inflate();
        }
        mLoadingView.setVisibility(View.INVISIBLE);
    }

    /**
     * The prompt is inflated and wired once, on whichever of show or hide runs first.
     */
    private void showPromptView() {
        if (mPromptView == null) {
            mPromptView = mPromptStub.inflate();
            initPromptLayout();
        }
        mPromptView.setVisibility(View.VISIBLE);
    }

    private void hidePromptView() {
        if (mPromptView == null) {
            mPromptView = mPromptStub.inflate();
            initPromptLayout();
        }
        mPromptView.setVisibility(View.INVISIBLE);
    }

    /**
     * The empty view is inflated and wired the same way, once, on first show or hide.
     */
    private void showEmptyView() {
        if (mEmptyView == null) {
            mEmptyView = mEmptyViewStub.inflate();
            initEmptyVewLayout();
        }
        mEmptyView.setVisibility(View.VISIBLE);
    }

    private void hideEmptyView() {
        if (mEmptyView == null) {
            mEmptyView = mEmptyViewStub.inflate();
            initEmptyVewLayout();
        }
        mEmptyView.setVisibility(View.INVISIBLE);
    }

    /**
     * The empty view's retry button restarts the full MSG_START flow, cache and hash included, but
     * only when a network is available.
     */
    private void initEmptyVewLayout() {
        mLoadingFail = (LinearLayout) mEmptyView.findViewById(R.id.loading_fail);
        mLoadingFail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PromotionUtils.isNetworkAvailable(mActivity)) {
                    mHandler.sendEmptyMessage(MSG_START);
                    showLoadingView();
                    hideEmptyView();
                } else {
                    Toast.makeText(mActivity, R.string.net_unavailable, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Tapping the prompt image hides it and turns the prompt setting off, so initOnlineTheme stops
     * showing it.
     */
    private void initPromptLayout() {
        iv_themes_slid_top_bottom = (ImageView) mPromptView.findViewById(R.id.iv_themes_slid_top_bottom);
        iv_themes_slid_top_bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePromptView();
                KeyToneSettings.disableThemePrompt(PreferenceManager.getDefaultSharedPreferences(mActivity));
            }
        });
    }

    /**
     * Called by the pager on visibility changes, possibly before attach; lazyLoad ignores those
     * early calls.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        lazyLoad();
    }

    /**
     * Called from onActivityCreated and setUserVisibleHint; the load starts on whichever call
     * finds the fragment both added and visible.
     */
    private void lazyLoad() {
        if (mActivity == null || !isAdded()) {
            return;
        }
        if (getUserVisibleHint() && !isLazyLoaded) {
            mHandler.sendEmptyMessage(MSG_START);
            isLazyLoaded = true;
        }
    }

    /**
     * Static, with a weak reference, so queued messages do not keep a destroyed fragment alive.
     */
    static class OnlineHandler extends Handler {

        private final WeakReference<OnlineThemeFragment> weakReference;

        public OnlineHandler(OnlineThemeFragment target) {
            super();
            weakReference = new WeakReference<>(target);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final OnlineThemeFragment fragment = weakReference.get();
            // Messages arriving after the fragment has been collected are dropped.
            if (fragment != null) {
                switch (msg.what) {
                    case MSG_START:
                        // Featured or popular with a cache: the cache is parsed at once and only
                        // the hash is requested. Category detail: only the list is requested.
                        // Featured or popular without a cache, or any other tag: both are
                        // requested.
                        String info = "";
                        if ("featuredThemeFragment".equals(fragment.mTag)) {
                            info = PreferenceManager.getDefaultSharedPreferences(fragment.mActivity).getString(PREF_ONLINE_THEME_INFO_CACHE, "");
                        } else if ("popularThemeFragment".equals(fragment.mTag)) {
                            info = PreferenceManager.getDefaultSharedPreferences(fragment.mActivity).getString(PREF_ONLINE_THEME_TOP_INFO_CACHE, "");
                        }
                        if (!TextUtils.isEmpty(info)) {
                            fragment.initOnlineTheme(info);
                            sendEmptyMessage(MSG_NET_REQUEST_HASH);
                            return;
                        } else if (TextUtils.isEmpty(info) && "categoryDetailFragment".equals(fragment.mTag)) {
                            sendEmptyMessage(MSG_NET_REQUEST_INFO);
                            return;
                        }
                        sendEmptyMessage(MSG_NET_REQUEST_INFO);
                        sendEmptyMessage(MSG_NET_REQUEST_HASH);
                        break;
                    case MSG_NET_REQUEST_HASH:
                        if (fragment.mAsyncHttpClient == null) {
                            fragment.mAsyncHttpClient = new AsyncHttpClient();
                        }
                        fragment.mAsyncHttpClient.setTimeout(7000);
                        // Every tab asks the featured hash endpoint; a failed hash request posts
                        // nothing, so the shown list stays as is.
                        fragment.mAsyncHttpClient.get(ServiceAddress.of(fragment.mActivity.getString(R.string.online_theme_featured_hash_api)), new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] b) {
                                Message message = fragment.mHandler.obtainMessage(MSG_NET_HANDLE_HASH, new String(b));
                                fragment.mHandler.sendMessage(message);
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] b, Throwable error) {
                            }
                        });
                        break;
                    case MSG_NET_REQUEST_INFO:
                        // Without a network no request is made; MSG_NET_ERROR leads to
                        // setFailedView.
                        if (PromotionUtils.isNetworkAvailable(fragment.mActivity)) {
                            fragment.getInfoFromNet(fragment.mUrl);
                        } else {
                            sendEmptyMessage(MSG_NET_ERROR);
                        }
                        break;
                    case MSG_NET_ERROR:
                        fragment.setFailedView();
                        break;
                    case MSG_ERROR:
                        fragment.setFailedView();
                        break;
                    case MSG_NET_SUC:
                        // The raw body is stored as the tab's cache before parsing; category
                        // detail stores nothing.
                        if ("featuredThemeFragment".equals(fragment.mTag)) {
                            PreferenceManager.getDefaultSharedPreferences(fragment.mActivity).edit().
                                    putString(PREF_ONLINE_THEME_INFO_CACHE, msg.obj.toString()).apply();
                        } else if ("popularThemeFragment".equals(fragment.mTag)) {
                            PreferenceManager.getDefaultSharedPreferences(fragment.mActivity).edit().
                                    putString(PREF_ONLINE_THEME_TOP_INFO_CACHE, msg.obj.toString()).apply();
                        }
                        fragment.initOnlineTheme(msg.obj.toString());
                        break;
                    case MSG_NET_HANDLE_HASH:
                        String hash = msg.obj.toString();
                        String hashKey = "popularThemeFragment".equals(fragment.mTag)
                                ? PREF_ONLINE_THEMES_HASH_CODE + "_" + fragment.mTag : PREF_ONLINE_THEMES_HASH_CODE;
                        String preHash = PreferenceManager.getDefaultSharedPreferences(fragment.mActivity)
                                .getString(hashKey, "");
                        // Trace: first run, preHash is empty, so the hash is only stored, since
                        // the list was already requested when there was no cache. Later, a
                        // different non-empty stored hash triggers a re-fetch and the new hash is
                        // saved. An equal hash leaves the cached list in place.
                        if (!hash.equals(preHash)) {
                            if (!TextUtils.isEmpty(preHash)) {
                                sendEmptyMessage(MSG_NET_REQUEST_INFO);
                            }
                            PreferenceManager.getDefaultSharedPreferences(fragment.mActivity).edit().
                                    putString(hashKey, hash).apply();
                        }
                        break;
                }
            }
        }
    }
}
