/*
 * Shows a grid of promoted sticker packs under an optional auto-scrolling banner. The list comes
 * first from a cached JSON string and from the network when needed. Loading is driven by messages
 * through StickerHandler: lazyLoad posts MSG_START once the fragment is attached and visible,
 * which renders any cached JSON and then requests the list and a hash; a hash that differs from
 * the stored one triggers a fresh download. HTTP callbacks only post messages, and the handler
 * feeds responses to initStickers, which refills the shared mStickerInfoList behind the grid
 * adapter and rebuilds the banner pages. A broadcast receiver, registered in onAttach and removed
 * in onDetach, refreshes a pack's installed flag when its package changes.
 */
package com.android.inputmethod.latin.kkuirearch.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.inputmethod.latin.kkuirearch.StickersGalleryDetailActivity;
import com.android.inputmethod.latin.kkuirearch.StickersSortActivity;
import com.android.inputmethod.latin.kkuirearch.adapter.StickerAdapter;
import com.android.inputmethod.latin.kkuirearch.adapter.ImagePagerAdapter;
import com.android.inputmethod.latin.kkuirearch.views.paging.gridview.PagingGridView;
import com.bumptech.glide.Glide;
import com.common.firebase.config.RemoteConfigManager;
import com.brinefen.keyboard.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.miriria.ads.CampaignUtils;
import com.miriria.promotion.entity.StickerInfo;
import com.miriria.promotion.entity.StickerList;
import com.miriria.promotion.util.PromotionUtils;
import com.miriria.widget.AutoScrollViewPager;
import com.miriria.widget.pageindicator.LinePageIndicator;

import emoji.keyboard.emoticonkeyboard.extras.EventTracker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.miriria.promotion.util.ServiceAddress;

/**
 * Serves as the banner's page listener (through the indicator), the grid's scroll listener and the
 * grid's item-click listener; setListener does the wiring.
 */
public class StickerGalleryFragment extends BaseFragment implements ViewPager.OnPageChangeListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    private static final String TAG = "StickerGalleryFragment";

    /**
     * Message ids handled by StickerHandler. START reads the cache, REQUEST_INFO and REQUEST_HASH
     * start downloads when a network is available, NET_ERROR and ERROR show the failure state, and
     * the two SUC ids carry a response body in msg.obj.
     */
    private static final int MSG_START = 0;
    private static final int MSG_REQUEST_INFO = 1;
    private static final int MSG_REQUEST_HASH = 2;
    private static final int MSG_NET_ERROR = 3;
    private static final int MSG_ERROR = 4;
    private static final int MSG_REQUEST_INFO_SUC = 5;
    private static final int MSG_REQUEST_HASH_SUC = 6;

    /**
     * Endpoint fetched by getHashFromServer; its body is kept as a hash string and compared with
     * the previous one to decide whether the sticker list must be downloaded again.
     */
    public static final String ONLINE_STICKER_INFO_HASH_API = "http://www.sticker-hash.example:7080/sticker/sticker.php?hash=true";

    private Activity mActivity;

    private PagingGridView mStickersGrid;

    private AutoScrollViewPager mViewPager;
    private LinePageIndicator mIndicator;

    private StickerAdapter mAdapter;
    private ImagePagerAdapter mTopStickersAdapter;
    /**
     * Backing list shared with mAdapter. It is cleared and refilled in place, so the adapter keeps
     * the same reference, and the receiver edits its items' installed flags.
     */
    private List<StickerInfo> mStickerInfoList = new ArrayList<>();
    /**
     * One banner page per top sticker, in server order; these views carry the click listeners, and
     * the index of each matches the index in the top sticker list.
     */
    private List<ImageView> mImageViewList = new ArrayList<>();
    /**
     * Pages actually handed to the pager: mImageViewList plus a copy of the last sticker in front
     * and a copy of the first at the end, used for wrap-around.
     */
    private List<ImageView> mNewImgList = new ArrayList<>();

    /**
     * Set once MSG_START has been posted, so later visibility changes do not restart loading for
     * this instance.
     */
    private boolean isLazyLoaded;

    private AsyncHttpClient mAsyncHttpClient;

    private View mLoadingView;
    private ViewStub mLoadingViewStub;

    private View mEmptyView;
    private ViewStub mEmptyViewStub;

    private LinearLayout mLoadingFail;

    /**
     * True while the last grid item is visible; onScroll keeps it current.
     */
    private boolean mBottom;

    /**
     * Created when the fragment is constructed, so it uses that thread's looper; network callbacks
     * reach the UI only through it.
     */
    private final StickerGalleryFragment.StickerHandler mHandler = new StickerGalleryFragment.StickerHandler(this);

    private BroadcastReceiver mStickerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, action);
            if ("action_sticker_changed".equals(action)) {
                // The package name arrives as an extra whose key is a string resource; a missing
                // or empty value is ignored.
                String sticker_pkg = intent.getStringExtra(mActivity.getString(R.string.sticker_pkg));
                if (!TextUtils.isEmpty(sticker_pkg)) {
                    Log.d(TAG, sticker_pkg);
                    if (mStickerInfoList != null && !mStickerInfoList.isEmpty()) {
                        //循环找到对应包名的推荐贴纸项，更新是否已安装
                        for (StickerInfo info : mStickerInfoList) {
                            if (info.getPackage_name().equals(sticker_pkg)) {
                                // Re-checks the device instead of assuming an install, so removals
                                // are reflected as well as installs.
                                info.isInstalled = PromotionUtils.isAppInstalled(context, sticker_pkg);
                            }
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    public static StickerGalleryFragment newInstance() {
        return new StickerGalleryFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // mActivity is set before registering because the receiver and most other methods read it;
        // the registration is undone in onDetach.
        mActivity = activity;
        registerReceiver(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        return inflater.inflate(R.layout.fragment_sticker_gallry, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Listeners need the views from initView. lazyLoad also runs here because a
        // setUserVisibleHint call made before attach returned early.
        setListener();
        lazyLoad();
    }

    private void initView(View view) {
        mLoadingViewStub = (ViewStub) view.findViewById(R.id.view_stub_loading_container);
        // Shown first so the screen is not blank while the list is read from cache or network.
        showLoadingView();

        mStickersGrid = (PagingGridView) view.findViewById(R.id.sticker_grid);
        //取消顶部阴影效果
        mStickersGrid.setOverScrollMode(View.OVER_SCROLL_NEVER);

        //设置头布局
        View headView = LayoutInflater.from(mActivity).inflate(R.layout.sticker_gallery_head, null);
        mStickersGrid.addHeaderView(headView);

        //获取头布局中的viewpager
        mViewPager = (AutoScrollViewPager) headView.findViewById(R.id.viewpager);
        //获取viewpager的指示器
        mIndicator = (LinePageIndicator) headView.findViewById(R.id.indicator_scroll);

        // The pager adapter holds mNewImgList itself, so initViewPagerData only refills that list
        // and notifies.
        mTopStickersAdapter = new ImagePagerAdapter(mActivity, mNewImgList);
        mViewPager.setAdapter(mTopStickersAdapter);

        mIndicator.setRemoveFirstAndLast(true);
        mIndicator.setViewPager(mViewPager);

        // Pages advance every 5000 ms; onPause and onResume stop and restart the scrolling.
        mViewPager.setInterval(5000);
        mViewPager.startAutoScroll();

        mViewPager.setBorderAnimation(false);

        mStickersGrid.setHasMoreItems(false); //去掉加载更多的加载布局

        // Created now but attached to the grid only in initStickers, the first time data arrives.
        mAdapter = new StickerAdapter(mActivity, mStickerInfoList);

        mEmptyViewStub = (ViewStub) view.findViewById(R.id.view_stub_empty_container);

        //根据在线配置决定是否显示顶部贴纸列表
        if (!RemoteConfigManager.getInstance().remoteConfig.getBoolean("top_sticker_list_is_shown")) {
            // When the remote flag is false the banner is hidden and the header removed;
            // initViewPagerData still fills the pages, they are just not on screen.
            mViewPager.setVisibility(View.GONE);
            mIndicator.setVisibility(View.GONE);

            //从网格中移除头布局
            if (mStickersGrid.getHeaderViewCount() > 0) {
                mStickersGrid.removeHeaderView(headView);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_stickers_gallery, menu);

        // The sort entry uses a custom action view. Clicks on an action view do not reach
        // onOptionsItemSelected, so onPrepareOptionsMenu sets a click listener on it.
        View menuItemView = LayoutInflater.from(mActivity).inflate(R.layout.menu_sticker_gallery_view, null);
        menu.findItem(R.id.action_sort).setActionView(menuItemView);

        menu.removeItem(R.id.action_application_box);
        menu.removeItem(R.id.menu_search);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem item = menu.findItem(R.id.action_sort);

        View view = item.getActionView();
        // The listener is set again on every prepare; each one opens the same sort screen.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, StickersSortActivity.class);
                startActivity(intent);
            }
        });
    }

    private void setListener() {
        mStickersGrid.setOnItemClickListener(this);
        // Page changes are received through the indicator, which was bound to the pager in
        // initView.
        mIndicator.setOnPageChangeListener(this);
        mStickersGrid.setOnScrollListener(this);
    }

    private void registerReceiver(Activity ctx) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_sticker_changed");
        ctx.registerReceiver(mStickerReceiver, filter);
    }

    private ImageView createImage(String url) {
        ImageView imageView = new ImageView(mActivity);
        // Every image starts with the default drawable, so a page has content even if no load is
        // made.
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageResource(R.drawable.image_loaded_by_default);
        // Glide.with(this) needs an attached fragment; when it is not attached the request is
        // skipped and the default drawable stays.
        if (isAdded()) {
            Glide.with(this).load(url).placeholder(R.drawable.image_loaded_by_default).error(R.drawable.image_loaded_by_default).into(imageView);
        }
        return imageView;
    }

    /**
     * Rebuilds the banner pages from the top sticker list and attaches click handlers that either
     * open the store page or open the detail screen.
     */
    private void initViewPagerData(final List<StickerInfo> stickerInfos) {
        //清空相关集合
        mImageViewList.clear();
        mNewImgList.clear();

        // A null or empty top list returns right after clearing, so no pages are built.
        if (null == stickerInfos || stickerInfos.isEmpty()) {
            return;
        }

        //生成imageView集合，存放于mImageViewList，用add()方法
        for (int i = 0; i < stickerInfos.size(); i++) {
            ImageView imageView = createImage(stickerInfos.get(i).getIcon_url());
            mImageViewList.add(imageView);
        }

        //控制imageView轮播，放置于mNewImgList,用addAll()方法
        ImageView newImageView1 = createImage(stickerInfos.get(stickerInfos.size() - 1).getIcon_url());
        mNewImgList.add(newImageView1);

        //当Imageview的个数大于1时才轮播
        if (mImageViewList.size() > 1) {
            mNewImgList.addAll(mImageViewList);

            ImageView newImageView2 = createImage(stickerInfos.get(0).getIcon_url());
            mNewImgList.add(newImageView2);
        }

        //刷新布局
        mTopStickersAdapter.notifyDataSetChanged();
        // Index 1 is the first real sticker when the wrap copies exist.
        mIndicator.setCurrentItem(1);

        // 给ViewPager中Page添加点击监听，进入对应的明细页
        for (int i = 0; i < mImageViewList.size(); i++) {
            final int position = i;
            mImageViewList.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StickerInfo stickerInfo = stickerInfos.get(position);
                    if (stickerInfo == null) {
                        return;
                    }

                    //如果为true，直接跳转play页
                    if ("true".equals(stickerInfo.getDirect_google_play())) {
                        try {
                            CampaignUtils.openGooglePlay(mActivity, stickerInfo.getPlay_url());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        // The event name includes the package name. Only banner clicks record an
                        // event; grid clicks do not.
                        EventTracker.trackEvent(mActivity, "Sticker_Gallery_Top_" + stickerInfo.getPackage_name());

                        Intent intent = new Intent(mActivity, StickersGalleryDetailActivity.class);
                        intent.putExtra("title", stickerInfo.getTitle());
                        intent.putExtra("isInstalled", stickerInfo.isInstalled);
                        intent.putExtra("downloads", stickerInfo.getDownloads());
                        intent.putExtra("top_img_url", stickerInfo.getTop_img_url());
                        intent.putExtra("bottom_img_url", stickerInfo.getBottom_img_url());
                        intent.putExtra("url", stickerInfo.getPlay_url());
                        intent.putExtra("package_name", stickerInfo.getPackage_name()); //传递所要唤醒的包名，
                        // fromWhere tells the detail screen which source opened it, using the same
                        // resource as grid clicks.
                        intent.putExtra("fromWhere", getResources().getString(R.string.utm_sticker_gallery_list));
                        startActivity(intent);
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        mViewPager.startAutoScroll();
    }

    @Override
    public void onPause() {
        super.onPause();

        mViewPager.stopAutoScroll();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued messages, such as a posted MSG_REQUEST_INFO_SUC, so no handler step runs
        // against a destroyed view.
        mHandler.removeCallbacksAndMessages(null);

        if (mStickerInfoList != null && !mStickerInfoList.isEmpty()) {
            mStickerInfoList.clear();
        }
        if (mImageViewList != null && !mImageViewList.isEmpty()) {
            mImageViewList.clear();
        }
        if (mNewImgList != null && !mNewImgList.isEmpty()) {
            mNewImgList.clear();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Pairs with registerReceiver in onAttach; mActivity is still the activity the receiver
        // was registered on.
        mActivity.unregisterReceiver(mStickerReceiver);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The grid hands over the position without its banner row (header clicks don't arrive).
        if (position >= 0) {
            StickerInfo stickerInfo = mStickerInfoList.get(position);
            //如果为true，直接跳转play页
            if ("true".equals(stickerInfo.getDirect_google_play())) {
                try {
                    CampaignUtils.openGooglePlay(mActivity, stickerInfo.getPlay_url());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning here skips the detail screen; the grid path records no event on either
                // branch.
                return;
            }

            Intent intent = new Intent(mActivity, StickersGalleryDetailActivity.class);
            intent.putExtra("title", stickerInfo.getTitle());
            intent.putExtra("isInstalled", stickerInfo.isInstalled);
            intent.putExtra("downloads", stickerInfo.getDownloads());
            intent.putExtra("top_img_url", stickerInfo.getTop_img_url());
            intent.putExtra("bottom_img_url", stickerInfo.getBottom_img_url());
            intent.putExtra("url", stickerInfo.getPlay_url());
            intent.putExtra("package_name", stickerInfo.getPackage_name()); //传递所要唤醒的包名，
            intent.putExtra("fromWhere", getResources().getString(R.string.utm_sticker_gallery_list));
            startActivity(intent);
        }
    }

    public void getInfoFromServer() {
        if (mAsyncHttpClient == null)
            mAsyncHttpClient = new AsyncHttpClient();

        // Requests use a 7000 ms timeout. The client is created lazily and shared with
        // getHashFromServer.
        mAsyncHttpClient.setTimeout(7000);
        mAsyncHttpClient.get(ServiceAddress.of("http://api.sticker-info.example:7080/sticker_1650/sticker.php"), new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // new String(byte[]) decodes with the platform default charset. The text goes to
                // the handler so that parsing and view changes happen on the handler's thread.
                String stickerInofo = new String(responseBody);
                Message msg = mHandler.obtainMessage();
                msg.what = MSG_REQUEST_INFO_SUC;
                msg.obj = stickerInofo;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Any failure, including a timeout, becomes MSG_ERROR, which leads to
                // showFailLayout.
                mHandler.sendEmptyMessage(MSG_ERROR);
            }
        });
    }

    public void getHashFromServer() {
        if (mAsyncHttpClient == null)
            mAsyncHttpClient = new AsyncHttpClient();

        mAsyncHttpClient.setTimeout(7000);
        mAsyncHttpClient.get(ServiceAddress.of(ONLINE_STICKER_INFO_HASH_API), new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The hash body is kept as-is, untrimmed, and compared later by exact string
                // equality.
                String stickerInofo = new String(responseBody);
                Message msg = mHandler.obtainMessage();
                msg.what = MSG_REQUEST_HASH_SUC;
                msg.obj = stickerInofo;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                mHandler.sendEmptyMessage(MSG_ERROR);
            }
        });
    }

    /**
     * Parses the JSON, rebuilds the banner, marks installed packs and replaces the grid contents.
     * It is called both for the cached copy and for fresh responses.
     */
    private void initStickers(String result) {
        StickerList stickerList = null;
        try {
            Gson gson = new Gson();

            stickerList = gson.fromJson(result, new TypeToken<StickerList>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // When parsing fails and the text is the cached copy, the cache is dropped and a fresh
        // download is requested. Any other unparseable text is ignored and the screen is left as
        // it was.
        if (stickerList == null) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mActivity);
            if (result.equals(pref.getString("pref_online_sticker_info_cache", ""))) {
                pref.edit().remove("pref_online_sticker_info_cache").apply();
                showLoadingView();
                mHandler.sendEmptyMessage(MSG_REQUEST_INFO);
            }
            return;
        }

        //设置ViewPager的数据源
        initViewPagerData(stickerList.getTop_sticker_list());

        // A missing or empty grid list returns before clearing, so the previous grid contents and
        // the loading view stay as they were.
        List<StickerInfo> stickerInfoList = stickerList.getSticker_list();
        if (stickerInfoList == null || stickerInfoList.isEmpty()) {
            return;
        }

        for (StickerInfo stickerInfo : stickerInfoList) {
            //判断这个贴纸是否已经安装
            if (PromotionUtils.isAppInstalled(mActivity, stickerInfo.getPackage_name())) {
                stickerInfo.isInstalled = true;
            }
        }

        //更新数据源
        mStickerInfoList.clear();

        //防止重复设置adapter
        if (mStickersGrid.getAdapter() == null) {
            // The adapter is set only the first time data arrives; later calls just notify it.
            mStickersGrid.setAdapter(mAdapter);
        }

        mStickerInfoList.addAll(stickerInfoList);
        mAdapter.notifyDataSetChanged();

        hideLoadingView();
        hideEmptyView();
    }

    /**
     * If a cached response exists, the grid keeps showing it and only the loading view is hidden.
     * Without a cache the empty view with its retry control appears.
     */
    private void showFailLayout() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mActivity);
        String json = pref.getString("pref_online_sticker_info_cache", "");
        hideLoadingView();
        if (TextUtils.isEmpty(json)) {
            showEmptyView();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * With 3 stickers (count 3, pages 0 to 4): reaching page 0, the copy of the last sticker,
     * jumps to page 3, the real last sticker. Reaching page 4, the copy of the first, jumps to
     * page 1. Both jumps are made without animation, so the loop looks continuous.
     */
    @Override
    public void onPageSelected(int position) {
        int count = mImageViewList.size();
        if (position <= 0) {
            //如果到头了重新到末尾，设置不显示动画
            mViewPager.setCurrentItem(count, false);
        } else if (position > mImageViewList.size()) {

            //如果到末尾重新到头，设置不显示动画
            mViewPager.setCurrentItem(1, false);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // For example, 10 first visible plus 6 visible equals 16 total, so the end is in view.
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            mBottom = true;
        } else {
            mBottom = false;
        }
    }

    private void showLoadingView() {
        // A ViewStub can be inflated only once, since it is replaced in the layout afterwards. The
        // inflated view is kept and reused.
        if (mLoadingView == null) {
            mLoadingView = mLoadingViewStub.inflate();
        }
        mLoadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoadingView() {
        if (mLoadingView == null) {
            mLoadingView = mLoadingViewStub.inflate();
        }
        // INVISIBLE keeps the view's space in the layout, unlike GONE.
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
        // Hiding also inflates the stub the first time, so the empty view and its retry listener
        // exist before anything shows it.
        if (mEmptyView == null) {
            mEmptyView = mEmptyViewStub.inflate();
            initEmptyVewLayout();
        }
        mEmptyView.setVisibility(View.INVISIBLE);
    }

    private void initEmptyVewLayout() {
        mLoadingFail = (LinearLayout) mEmptyView.findViewById(R.id.loading_fail);
        mLoadingFail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PromotionUtils.isNetworkAvailable(mActivity)) {
                    // MSG_START re-reads the cache and requests the hash again. The loading view
                    // is shown right after posting, before the message runs.
                    mHandler.sendEmptyMessage(MSG_START);
                    showLoadingView();
                    hideEmptyView();
                } else {
                    Toast.makeText(mActivity, R.string.net_unavailable, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // call fragment lazyLoad() logic
        lazyLoad();
    }

    /**
     * Posts MSG_START at most once per instance, and only when the fragment is attached and marked
     * visible to the user.
     */
    private void lazyLoad() {
        if (mActivity == null || !isAdded()) {
            return;
        }

        if (getUserVisibleHint()) {
            if (!isLazyLoaded) {
                mHandler.sendEmptyMessage(MSG_START);
                isLazyLoaded = true;
            }
        }
    }

    static class StickerHandler extends Handler {
        /**
         * A weak reference, so queued messages do not keep a destroyed fragment in memory; a
         * message that finds it collected is dropped.
         */
        private final WeakReference<StickerGalleryFragment> mFragment;

        public StickerHandler(StickerGalleryFragment fragment) {
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            StickerGalleryFragment fragment = mFragment.get();
            if (fragment != null) {
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(fragment.mActivity);
                switch (msg.what) {
                    case MSG_START:
                        // Cached JSON is rendered at once. Without a cache the loading view is
                        // shown and the list is requested.
                        String json = pref.getString("pref_online_sticker_info_cache", "");
                        if (!TextUtils.isEmpty(json)) {
                            fragment.initStickers(json);
                        } else {
                            fragment.showLoadingView();
                            sendEmptyMessage(MSG_REQUEST_INFO);
                        }
                        // The hash is requested on every start, even when cached data was just
                        // shown; it decides whether that data is stale.
                        sendEmptyMessage(MSG_REQUEST_HASH);
                        break;
                    case MSG_REQUEST_INFO:
                        if (PromotionUtils.isNetworkAvailable(fragment.mActivity)) {
                            fragment.getInfoFromServer();
                        } else {
                            sendEmptyMessage(MSG_NET_ERROR);
                        }
                        break;
                    case MSG_REQUEST_HASH:
                        if (PromotionUtils.isNetworkAvailable(fragment.mActivity)) {
                            fragment.getHashFromServer();
                        } else {
                            sendEmptyMessage(MSG_NET_ERROR);
                        }
                        break;
                    case MSG_NET_ERROR:
                        fragment.showFailLayout();
                        break;
                    case MSG_ERROR:
                        fragment.showFailLayout();
                        break;
                    case MSG_REQUEST_INFO_SUC:
                        fragment.hideLoadingView();
                        // initStickers runs before the body is stored, so inside it the cache
                        // still holds the previous response. The body is then stored whether or
                        // not it parsed.
                        fragment.initStickers(msg.obj.toString());
                        pref.edit().putString("pref_online_sticker_info_cache", msg.obj.toString()).apply();
                        break;
                    case MSG_REQUEST_HASH_SUC:
                        String hash = msg.obj.toString();
                        String cacheHash = pref.getString("pref_online_sticker_info_hash_cache", "");
                        // A refetch happens only when a previous hash exists and differs: stored
                        // "a1" versus new "b2" requests the list, while an empty stored hash does
                        // not.
                        if (!TextUtils.isEmpty(cacheHash) && !cacheHash.equals(hash)) {
                            sendEmptyMessage(MSG_REQUEST_INFO);
                        }
                        // The new hash is stored every time, so the next start compares against
                        // this one.
                        pref.edit().putString("pref_online_sticker_info_hash_cache", hash).apply();
                        break;
                }
            }
        }
    }
}
