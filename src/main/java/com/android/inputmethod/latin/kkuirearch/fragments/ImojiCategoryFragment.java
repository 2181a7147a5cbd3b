/*
 * Loads the generic Imoji categories through the Imoji SDK into a grid and opens
 * ImojiSearchActivity for the tapped category, passing its title and identifier. onViewCreated
 * builds the grid, wires the retry view and starts the first fetch. A successful fetch appends to
 * the adapter's list and hides the progress bar. An error is routed through FailureHandler, which
 * swaps the progress bar for the failure view. Scrolling the grid asks the parent ImojiFragment,
 * given through setImojiFragment, to hide the keyboard.
 */
package com.android.inputmethod.latin.kkuirearch.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.inputmethod.latin.kkuirearch.ImojiSearchActivity;
import com.android.inputmethod.latin.kkuirearch.adapters.ImojiCategoryAdapter;
import com.brinefen.keyboard.R;
import com.miriria.promotion.utils.Utils;

import io.imoji.sdk.ApiTask;
import io.imoji.sdk.ImojiSDK;
import io.imoji.sdk.objects.Category;
import io.imoji.sdk.response.CategoriesResponse;

import java.lang.ref.WeakReference;

/**
 * 展示Imoji全部分类
 * <p/>INFO: KKUIReArch
 */
public class ImojiCategoryFragment extends BaseFragment implements AbsListView.OnScrollListener {
    private static final String TAG = ImojiCategoryFragment.class.getSimpleName();

    private FailureHandler mHandler = new FailureHandler(this);

    /**
     * Bound to the looper of the thread that constructs the fragment, since it is created in a
     * field initializer. It holds the fragment weakly, so a pending message does not keep the
     * fragment alive, and it does nothing once the fragment has been collected.
     */
    private static class FailureHandler extends Handler {
        private final WeakReference<ImojiCategoryFragment> mWeakReference;

        public FailureHandler(ImojiCategoryFragment fragment) {
            mWeakReference = new WeakReference<ImojiCategoryFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ImojiCategoryFragment fragment = mWeakReference.get();
            if (fragment != null) {
                fragment.mProgressBar.setVisibility(View.GONE);
                fragment.mLoadFail.setVisibility(View.VISIBLE);
            }
        }
    }

    public static ImojiCategoryFragment newInstance() {
        return new ImojiCategoryFragment();
    }

    private ImojiCategoryAdapter mAdapter;
    private GridView mGridView;
    private ProgressBar mProgressBar;
    private View mLoadFail;

    private ImojiFragment mImojiFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_imoji_category, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAdapter = new ImojiCategoryAdapter(mActivity);
        mGridView = (GridView) view.findViewById(R.id.gv_imoji_grid);
        mGridView.setAdapter(mAdapter);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are ignored unless the fragment is resumed.
                if (isResumed()) {
                    Category category = (Category) parent.getItemAtPosition(position);
                    Intent i = new Intent(mActivity, ImojiSearchActivity.class);
                    // The title becomes the toolbar title in ImojiSearchActivity, and the
                    // identifier is the query that ImojiSearchFragment searches for.
                    i.putExtra("category", category.getTitle());
                    i.putExtra("search", category.getIdentifier());
                    startActivity(i);
                }

            }
        });

        mGridView.setOnScrollListener(this);
        mLoadFail = view.findViewById(R.id.loadResFail);
        mLoadFail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry: with a network, the failure view gives way to the progress bar and the
                // same Generic fetch runs again. Without one, only a toast appears and the failure
                // view stays.
                if (Utils.isNetworkAvailable(mActivity)) {
                    mLoadFail.setVisibility(View.INVISIBLE);
                    mProgressBar.setVisibility(View.VISIBLE);
                    fetchImojiCategories(Category.Classification.Generic);
                } else {
                    Toast.makeText(mActivity, R.string.net_unavailable, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The initial load runs every time the view is created, so a recreated view fetches the
        // categories again.
        fetchImojiCategories(Category.Classification.Generic);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears pending failure messages once the fragment is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 获取Imoji分类列表
     */
    private void fetchImojiCategories(Category.Classification group) {
        // Without a network no request is made, and the failure view is shown at once.
        if (Utils.isNetworkAvailable(mActivity)) {
            // A new SDK session is created for each fetch, and the results come back through the
            // SDK's wrapped async task callbacks.
            ImojiSDK.getInstance().createSession(mActivity).getImojiCategories(group).executeAsyncTask(new ApiTask.WrappedAsyncTask<CategoriesResponse>() {
                @Override
                protected void onPostExecute(CategoriesResponse result) {
                    // Results that arrive after the fragment's view is gone are discarded.
                    if (getView() != null) {
                        // Appends the fetched categories to the adapter's own list, then refreshes
                        // the grid.
                        mAdapter.mCategories.addAll(result.getCategories());
                        mAdapter.notifyDataSetChanged();
                        mProgressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                protected void onError(Throwable ex) {
                    super.onError(ex);
                    // The view change is posted to mHandler rather than made here; onDestroy
                    // clears that handler's queue.
                    cancel(true);
                    mHandler.sendEmptyMessage(0);
                }
            });
        } else {
            mProgressBar.setVisibility(View.GONE);
            mLoadFail.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 滑动主动关闭键盘
        if (mImojiFragment != null && (scrollState == SCROLL_STATE_FLING || scrollState == SCROLL_STATE_TOUCH_SCROLL)) {
            // mImojiFragment stays null until setImojiFragment is called, and until then scrolling
            // leaves the keyboard alone. Only drag and fling states trigger this; the idle state
            // does not.
            mImojiFragment.hideInputMethod();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * Called by ImojiFragment right after it commits this fragment, giving the scroll listener a
     * way to close the search keyboard.
     */
    public void setImojiFragment(ImojiFragment fragment) {
        mImojiFragment = fragment;
    }
}
