/*
 * Shows a list of theme categories fetched as JSON from a server, filling it first from a copy
 * cached in default shared preferences while the request runs. Loading starts once, lazily, when
 * the fragment is both added and visible: lazyLoad posts MSG_START to MyHandler, which renders the
 * cache, checks connectivity and starts an AsyncHttpClient GET. The HTTP callbacks post
 * MSG_NET_SUC or MSG_ERROR back to the handler, which then parses and caches the body or shows the
 * retry view. All list and view updates therefore run on the handler's thread. The loading and
 * empty views come from view stubs that are inflated on first use.
 */
package com.android.inputmethod.latin.kkuirearch.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.inputmethod.latin.kkuirearch.CategoryDetailActivity;
import com.android.inputmethod.latin.kkuirearch.adapter.CategoryAdapter;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.brinefen.keyboard.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.miriria.promotion.entity.CategoryInfo;
import com.miriria.promotion.entity.ThemeCategory;
import com.miriria.promotion.util.PromotionUtils;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import com.miriria.promotion.util.ServiceAddress;

public class CategoryFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private static final String TAG = CategoryFragment.class.getSimpleName();
    /**
     * Argument key holding the request address given to newInstance.
     */
    private static final String URL = "URL";
    /**
     * Preference key holding the raw body of the last successful response.
     */
    private static final String PRE_THEME_CATEGORY_CACHE = "theme_category_cache";
    /**
     * Created at construction, so its looper is that of the thread building the fragment.
     */
    private MyHandler mHandler = new MyHandler(this);
    /**
     * A separate field from BaseFragment.mActivity; both are set in onAttach.
     */
    private Activity mActivity;
    private String mUrl = null;
    private ListView mListView;
    private View mLoadingView;
    private ViewStub mLoadingViewStub;
    private View mEmptyView;
    private LinearLayout mLoadingFail;
    private ViewStub mEmptyViewStub;
    private AsyncHttpClient mAsyncHttpClient;
    private List<CategoryInfo> mCategoryThemeInfos = new ArrayList<>();
    private CategoryAdapter mAdapter;

    /**
     * MSG_ERROR means the HTTP request failed and MSG_NET_ERROR means there was no connectivity;
     * both lead to showFail.
     */
    private static final int MSG_NET_REQUEST_INFO = 0;
    private static final int MSG_ERROR = 1;
    private static final int MSG_NET_SUC = 2;
    private static final int MSG_START = 3;
    private static final int MSG_NET_ERROR = 4;
    /**
     * Set when the first MSG_START is posted and never reset, so later visibility changes do not
     * reload; only the retry click starts another load.
     */
    private boolean isLazyLoaded;

    /**
     * The address goes into the arguments so it survives the fragment being recreated.
     */
    public static CategoryFragment newInstance(String url) {
        CategoryFragment fragmentCategory = new CategoryFragment();
        Bundle bundle = new Bundle();
        bundle.putString(URL, url);
        fragmentCategory.setArguments(bundle);
        return fragmentCategory;
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mUrl = bundle.getString(URL);
        }
    }

    /**
     * Does not call super, so no action button is created and mFab stays null. The loading view
     * shows until data arrives or the request fails.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_category, container, false);
        mListView = (ListView) rootView.findViewById(R.id.category_list);
        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mLoadingViewStub = (ViewStub) rootView.findViewById(R.id.view_stub_loading_container);
        showLoadingView();
        mEmptyViewStub = (ViewStub) rootView.findViewById(R.id.view_stub_empty_container);
        return rootView;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter wraps mCategoryThemeInfos itself, so later clear and addAll calls on that
        // list show up after notifyDataSetChanged.
        mAdapter = new CategoryAdapter(mActivity, mCategoryThemeInfos);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        // The count is nonzero only if this instance already loaded data, for example when its
        // view was recreated.
        if (mAdapter.getCount() != 0) {
            hideLoadingView();
        }
        // Called here and from setUserVisibleHint because either may come first; a hint set before
        // attach is dropped by lazyLoad's isAdded check.
        lazyLoad();
    }

    public void getInfoFromNet(String url) {
        if (mAsyncHttpClient == null) {
            mAsyncHttpClient = new AsyncHttpClient();
        }
        // The timeout is in milliseconds, 7 seconds.
        mAsyncHttpClient.setTimeout(7000);
        mAsyncHttpClient.get(ServiceAddress.of(url), new AsyncHttpResponseHandler() {
            // The callbacks only post messages, so parsing and view updates happen in MyHandler.
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Message msg = mHandler.obtainMessage();
                msg.what = MSG_NET_SUC;
                // Decoded with the platform default charset.
                msg.obj = new String(responseBody);
                mHandler.sendMessage(msg);
            }

            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Message msg = mHandler.obtainMessage();
                msg.what = MSG_ERROR;
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * A list already showing cached data is kept on failure; the empty view appears only when
     * nothing was loaded.
     */
    public void showFail() {
        if (mAdapter.getCount() == 0) {
            showEmptyView();
        }
        hideLoadingView();
    }

    private void initOnlineTheme(String categoryInfos) {
        // Null or empty input is ignored. A parse error is logged and leaves the list and views
        // unchanged.
        if (!TextUtils.isEmpty(categoryInfos)) {
            try {
                Gson gson = new Gson();
                final ThemeCategory category = gson.fromJson(categoryInfos, new TypeToken<ThemeCategory>() {
                }.getType());
                // Clearing and refilling keeps the same list instance the adapter holds.
                mCategoryThemeInfos.clear();
                mCategoryThemeInfos.addAll(category.category);
                mAdapter.notifyDataSetChanged();
                hideLoadingView();
                hideEmptyView();
            } catch (JsonParseException e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This drops queued messages, including pending MSG_START and network results, once the
        // fragment is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        if (mCategoryThemeInfos != null && !mCategoryThemeInfos.isEmpty()) {
            mCategoryThemeInfos.clear();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(mActivity, CategoryDetailActivity.class);
        // position indexes mCategoryThemeInfos, the same list that backs the adapter.
        intent.putExtra("category_name", mCategoryThemeInfos.get(position).getName());
        intent.putExtra("category_des", mCategoryThemeInfos.get(position).getDes());
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, so the time on this page is measured per visit.
        MobclickAgent.onPageStart(getString(R.string.category_theme_page_title));
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getString(R.string.category_theme_page_title));
    }

    private void showLoadingView() {
        if (mLoadingView == null) {
            mLoadingView = mLoadingViewStub.inflate();
        }
        mLoadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Inflates the stub if needed, so hiding works even before the view has ever been shown.
     */
    private void hideLoadingView() {
        if (mLoadingView == null) {
            mLoadingView = mLoadingViewStub.inflate();
        }
        mLoadingView.setVisibility(View.INVISIBLE);
    }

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
     * The retry area exists only after the empty stub is inflated, so it is wired here once.
     */
    private void initEmptyVewLayout() {
        mLoadingFail = (LinearLayout) mEmptyView.findViewById(R.id.loading_fail);
        mLoadingFail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With connectivity, MSG_START renders the cache again and fetches; without it,
                // only a toast appears and the empty view stays.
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
     * The weak reference keeps queued messages from holding the fragment alive; a message that
     * arrives after the fragment is collected is ignored.
     */
    static class MyHandler extends Handler {
        private WeakReference<CategoryFragment> activityWeakReference;

        public MyHandler(CategoryFragment categoryFragment) {
            activityWeakReference = new WeakReference<>(categoryFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            CategoryFragment fragment = activityWeakReference.get();
            if (fragment != null) {
                switch (msg.what) {
                    case MSG_NET_REQUEST_INFO:
                        if (PromotionUtils.isNetworkAvailable(fragment.mActivity)) {
                            fragment.getInfoFromNet(fragment.mUrl);
                        } else {
                            // Goes back through the queue, so the failure is handled in a later
                            // pass of handleMessage.
                            sendEmptyMessage(MSG_NET_ERROR);
                        }
                        break;
                    case MSG_NET_SUC:
                        fragment.initOnlineTheme(msg.obj.toString());
                        // The raw body is stored so the next MSG_START can show it before the
                        // network replies.
                        PreferenceManager.getDefaultSharedPreferences(fragment.mActivity).edit().putString(PRE_THEME_CATEGORY_CACHE, msg.obj.toString()).apply();
                        break;
                    case MSG_ERROR:
                    case MSG_NET_ERROR:
                        fragment.showFail();
                        break;
                    case MSG_START:
                        // Example: with a cached body, the list appears at once, then
                        // MSG_NET_REQUEST_INFO fetches fresh data that replaces it.
                        String categoryInfos = PreferenceManager.getDefaultSharedPreferences(fragment.mActivity).getString(PRE_THEME_CATEGORY_CACHE, "");
                        if (!TextUtils.isEmpty(categoryInfos)) {
                            fragment.initOnlineTheme(categoryInfos);
                        }
                        sendEmptyMessage(MSG_NET_REQUEST_INFO);
                        break;
                }
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        lazyLoad();
    }

    private void lazyLoad() {
        // Before attach or after detach there is no activity and no inflated list, so loading
        // waits for a later call.
        if (mActivity == null || !isAdded()) {
            return;
        }
        if (getUserVisibleHint() && !isLazyLoaded) {
            mHandler.sendEmptyMessage(MSG_START);
            isLazyLoaded = true;
        }
    }
}
