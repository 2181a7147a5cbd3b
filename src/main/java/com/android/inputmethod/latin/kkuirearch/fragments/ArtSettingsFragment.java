/*
 * Shows a three-column grid of online art items loaded from a server, with a cached copy as a
 * fallback. lazyLoad runs from onActivityCreated and setUserVisibleHint and posts MSG_START to
 * ArtHandler once the page is visible. MSG_START first renders any cached JSON, then
 * MSG_NET_REQUEST_INFO fetches fresh data. The response goes through MSG_NET_SUC into
 * initOnlineTheme, which parses it with Gson, caches it, fills the adapter and hides the loading
 * and empty views. Network and parse errors go to showFail, which shows the retry view only while
 * the grid is empty. A receiver registered in onCreate refreshes the grid when a package-changed
 * broadcast arrives.
 */
package com.android.inputmethod.latin.kkuirearch.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.inputmethod.latin.kkuirearch.adapter.ArtAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brinefen.keyboard.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.miriria.promotion.util.PromotionUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.apache.http.Header;
import com.miriria.promotion.util.ServiceAddress;

public class ArtSettingsFragment extends BaseFragment {

    /**
     * Raw JSON of the last response that parsed, read back by MSG_START to fill the grid before
     * the network answers.
     */
    private static final String PREF_ONLINE_ART_INFO_CACHE = "pref_online_art_info_cache";
    /**
     * Last hash string received; MSG_NET_HANDLE_HASH compares against it to decide whether to
     * fetch the info again.
     */
    private static final String PREF_ONLINE_ART_HASH_CODE = "pref_online_art_hash_code";
    private static final String ACTION_KAKA_ART_PACKAGE_CHANGED_INTENT =
            "emoji.keyboard.emoticonkeyboard.KAKA_ART_PACKAGE_CHANGED_INTENT";

    /**
     * Reset in onCreateView so a recreated view loads again, and set by lazyLoad once loading has
     * started.
     */
    private boolean isLazyLoaded;
    /**
     * Set in onAttach, which runs before onCreate, so registerReceiver can already use it.
     */
    private Activity mActivity;
    /**
     * MSG_NET_REQUEST_HASH always makes a new client, while MSG_NET_REQUEST_INFO reuses an
     * existing one.
     */
    private AsyncHttpClient mAsyncHttpClient;
    /**
     * initOnlineTheme hands this same list to the adapter, so the fragment and the adapter share
     * one list.
     */
    private ArrayList<OnlineArtInfo> mOnlineArtList = new ArrayList<>();
    /**
     * The no-argument Handler constructor binds the handler to the looper of the thread that
     * creates the fragment, and every loading step runs there.
     */
    private ArtHandler mHandler = new ArtHandler(this);
    private ArtAdapter mOnlineArtAdapter;
    private RecyclerView mOnlineArtPage;
    private View mLoadingView;
    private ViewStub mLoadingViewStub;
    private ViewStub mEmptyViewStub;
    private View mEmptyView;
    private LinearLayout mLoadingFail;

    /**
     * The broadcast is ignored until there are items and an adapter; otherwise all cells are
     * rebound.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_KAKA_ART_PACKAGE_CHANGED_INTENT.equals(action)) {
                if (mOnlineArtList == null || mOnlineArtList.isEmpty() || mOnlineArtAdapter == null)
                    return;
                mOnlineArtAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so the receiver spans the
        // fragment's whole life, not only its view's.
        registerReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.online_art_page_layout, container, false);
        mOnlineArtPage = (RecyclerView) rootView.findViewById(R.id.list);
        mOnlineArtPage.setHasFixedSize(true);
        // Arguments: span count 3, orientation 1 (vertical), not reversed.
        GridLayoutManager mLayoutManager = new GridLayoutManager(container.getContext(), 3, 1, false);
        mOnlineArtPage.setLayoutManager(mLayoutManager);
        mOnlineArtAdapter = new ArtAdapter(mActivity);
        mOnlineArtPage.setAdapter(mOnlineArtAdapter);
        mOnlineArtAdapter.notifyDataSetChanged();
        isLazyLoaded = false;

        // A ViewStub can inflate only once, and a new root brings new stubs, so the old inflated
        // views are dropped.
        mLoadingView = null;
        mEmptyView = null;
        mLoadingViewStub = (ViewStub) rootView.findViewById(R.id.view_stub_loading_container);
        // The spinner shows at once. The empty-view stub is only inflated when it is first shown
        // or hidden.
        showLoadingView();
        mEmptyViewStub = (ViewStub) rootView.findViewById(R.id.view_stub_empty_container);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setUserVisibleHint can arrive before the fragment is added, when lazyLoad returns early,
        // so this call catches that case.
        lazyLoad();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("Emoji Art");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Emoji Art");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued steps once destroyed. HTTP callbacks that finish later can still post new
        // messages.
        mHandler.removeCallbacksAndMessages(null);
        unRegisterReceiver();
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_KAKA_ART_PACKAGE_CHANGED_INTENT);
        mActivity.registerReceiver(mReceiver, filter);
    }

    private void unRegisterReceiver() {
        // Nulling the field stops a second call from unregistering again, which would throw
        // IllegalArgumentException.
        if (mReceiver != null) {
            mActivity.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    private void showLoadingView() {
        // Both show and hide inflate the stub on first use, so the view exists before its
        // visibility is set.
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

    private void showEmptyView() {
        if (mEmptyView == null) {
            // initEmptyVewLayout looks up children of mEmptyView, so it must run right after
            // inflation, as both callers do.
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

    private void initEmptyVewLayout() {
        mLoadingFail = (LinearLayout) mEmptyView.findViewById(R.id.loading_fail);
        // Retry restarts the whole chain (cache, then fetch) only when the network check passes;
        // otherwise it shows a toast and keeps the empty view.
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

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        lazyLoad();
    }

    private void lazyLoad() {
        // getString and preferences need a host activity, so nothing starts while the fragment is
        // detached.
        if (mActivity == null || !isAdded()) {
            return;
        }
        // Starts only when the page is visible, and at most once per created view.
        if (getUserVisibleHint() && !isLazyLoaded) {
            mHandler.sendEmptyMessage(MSG_START);
            isLazyLoaded = true;
        }
    }

    /**
     * Gson fills these fields by matching JSON key names: icon, title, package_name, url.
     */
    public class OnlineArtInfo implements Serializable {
        public String icon;
        public String title;
        public String package_name;
        public String url;
    }

    /**
     * Top-level shape: items sit under "themes", so {"themes":[{…}]} yields one OnlineArtInfo.
     */
    public class OnlineArtFromServer implements Serializable {
        public OnlineArtInfo[] themes;
    }

    /**
     * Parse failures are printed and shown as a failure. Only parsed data is cached, and the
     * current list is kept.
     */
    private void initOnlineTheme(String jsonArray) {
        OnlineArtFromServer onlineArtFromServer = null;
        try {
            Gson gson = new Gson();
            onlineArtFromServer = gson.fromJson(jsonArray,
                    (new TypeToken<OnlineArtFromServer>() {}).getType());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A missing "themes" key leaves themes null and counts as a failure. An empty array passes
        // and clears the grid. An empty string makes Gson return null.
        if (onlineArtFromServer == null || onlineArtFromServer.themes == null) {
            showFail();
            return;
        }
        // The raw string is cached only after it parses, so the next MSG_START replays only data
        // that is known to parse.
        PreferenceManager.getDefaultSharedPreferences(mActivity).edit()
                .putString(PREF_ONLINE_ART_INFO_CACHE, jsonArray).apply();

        // The contents are replaced in place; since the adapter holds this same list, assigning
        // items again keeps them in step.
        mOnlineArtList.clear();

        for (OnlineArtInfo info : onlineArtFromServer.themes) {
            mOnlineArtList.add(info);
        }

        mOnlineArtAdapter.items = mOnlineArtList;
        mOnlineArtAdapter.notifyDataSetChanged();

        hideLoadingView();
        hideEmptyView();
    }

    /**
     * Message codes for ArtHandler; each step posts the next one, so loading runs as a chain on
     * the handler's thread.
     */
    private static final int MSG_START = 0;
    private static final int MSG_NET_REQUEST_HASH = 1;
    private static final int MSG_NET_REQUEST_INFO = 2;
    private static final int MSG_NET_ERROR = 3;
    private static final int MSG_ERROR = 4;
    private static final int MSG_NET_SUC = 5;
    private static final int MSG_NET_HANDLE_HASH = 6;

    /**
     * A static class with a weak reference, so queued messages do not keep a destroyed fragment
     * alive; when it has been collected, messages are dropped.
     */
    static class ArtHandler extends Handler {
        private final WeakReference<ArtSettingsFragment> weakReference;
        public ArtHandler(ArtSettingsFragment fragment) {
            weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final ArtSettingsFragment f = weakReference.get();
            if (f == null)
                return;
            switch (msg.what) {
                // Cached items fill the grid first, even offline. The info request always follows,
                // whether or not a cache exists.
                case MSG_START:
                    //load cache
                    String json = PreferenceManager.getDefaultSharedPreferences(f.mActivity).
                            getString(PREF_ONLINE_ART_INFO_CACHE, "");
                    if (!TextUtils.isEmpty(json)) {
                        f.initOnlineTheme(json);
                    }

                    sendEmptyMessage(MSG_NET_REQUEST_INFO);
                    break;
                // The hash response is handed on to MSG_NET_HANDLE_HASH, and a failure is handed
                // on to MSG_ERROR.
                case MSG_NET_REQUEST_HASH:
                    if (PromotionUtils.isNetworkAvailable(f.mActivity)) {
                        f.mAsyncHttpClient = new AsyncHttpClient();
                        f.mAsyncHttpClient.get(ServiceAddress.of(f.getString(R.string.online_art_hash_api)), new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                // new String(byte[]) decodes the body with the platform default
                                // charset.
                                f.mHandler.sendMessage(f.mHandler.obtainMessage(MSG_NET_HANDLE_HASH,
                                        new String(responseBody)));
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                f.mHandler.sendEmptyMessage(MSG_ERROR);
                            }
                        });
                    } else {
                        sendEmptyMessage(MSG_NET_ERROR);
                    }
                    break;
                case MSG_NET_REQUEST_INFO:
                    if (PromotionUtils.isNetworkAvailable(f.mActivity)) {
                        // Reuses a client left by an earlier request, if there is one.
                        if (f.mAsyncHttpClient == null) {
                            f.mAsyncHttpClient = new AsyncHttpClient();
                        }
                        f.mAsyncHttpClient.get(ServiceAddress.of(f.getString(R.string.online_art_info_api)), new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                f.mHandler.sendMessage(f.mHandler.obtainMessage(MSG_NET_SUC, new String(responseBody)));
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                f.mHandler.sendEmptyMessage(MSG_ERROR);
                            }
                        });
                    } else {
                        sendEmptyMessage(MSG_NET_ERROR);
                    }
                    break;
                case MSG_NET_SUC:
                    // msg.obj is the body string posted by the info request's onSuccess.
                    f.initOnlineTheme(msg.obj.toString());
                    break;
                case MSG_NET_ERROR:
                    f.showFail();
                    break;
                case MSG_NET_HANDLE_HASH:
                    String code = msg.obj.toString();
                    String lastCode = PreferenceManager.getDefaultSharedPreferences(
                            f.mActivity).getString(PREF_ONLINE_ART_HASH_CODE, "");
                    // Only a changed hash triggers the info request, and the new hash is saved at
                    // once, before the info arrives. Example: on first run the stored value is "",
                    // so any non-empty hash differs and starts a fetch.
                    if (!code.equals(lastCode)) {
                        sendEmptyMessage(MSG_NET_REQUEST_INFO);
                        PreferenceManager.getDefaultSharedPreferences(f.mActivity).edit()
                                .putString(PREF_ONLINE_ART_HASH_CODE, code).apply();
                    }
                    break;
                // HTTP failures end here, and a failed network check ends in MSG_NET_ERROR; both
                // call showFail.
                case MSG_ERROR:
                    f.showFail();
                    break;
            }
        }
    }

    private void showFail() {
        // If cached items are already showing, a failure keeps the grid and only hides the
        // spinner. With an empty grid, the retry view appears.
        if (mOnlineArtAdapter.getItemCount() == 0) {
            showEmptyView();
        }
        hideLoadingView();
    }
}
