/*
 * Runs one Imoji SDK search for the query given to newInstance and shows the results in a grid, or
 * else a no-results message or a retry view. Tapping a result shares its image. A path stored by
 * ImojiStorage is reused when that file still exists. Otherwise Glide downloads the thumbnail, and
 * ImojiTarget renames it, records the new path and shares it. Failures from the search task go
 * through FailureHandler, which swaps the progress bar for the failure view.
 */
package com.android.inputmethod.latin.kkuirearch.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.inputmethod.latin.kkuirearch.adapters.ImojiSearchAdapter;
import com.android.inputmethod.latin.kkuirearch.utils.ImojiStorage;
import com.brinefen.keyboard.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.brinefen.keyboard.extras.ImageShareHelper;
import com.miriria.promotion.utils.Utils;

import io.imoji.sdk.ApiTask;
import io.imoji.sdk.ImojiSDK;
import io.imoji.sdk.objects.Imoji;
import io.imoji.sdk.response.ImojisResponse;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 展示Imoji搜索结果
 * <p/>INFO: KKUIReArch
 */
public class ImojiSearchFragment extends BaseFragment {
    /**
     * Bundle key for the search query; newInstance writes it and onCreate reads it back into
     * mQuery.
     */
    public static final String QUERY_BUNDLE_ARG_KEY = "QUERY_BUNDLE_ARG_KEY";

    private static final String TAG = ImojiSearchFragment.class.getSimpleName();

    /**
     * An inner class, so it can reach mActivity. Each tap that needs a download gets its own
     * target, bound to one Imoji identifier.
     */
    class ImojiTarget<T> extends SimpleTarget<T> {
        private String mId;
        private String mImojiPath;

        public ImojiTarget(String id) {
            mId = id;
        }

        @Override
        public void onResourceReady(T resource, GlideAnimation<? super T> glideAnimation) {
            // The downloaded file's path gets a .png suffix; for example, a cached file /x/abc
            // becomes /x/abc.png.
            mImojiPath = resource.toString() + ".png";
            // 重命名图片格式
            File srcF = new File(resource.toString());
            File imojiF = new File(mImojiPath);
            // The saved path and the shared file both use the .png name. A later tap finds that
            // path in ImojiStorage and skips the download while the file exists.
            srcF.renameTo(imojiF);
            // 保存图片地址
            ImojiStorage.saveImojiPath(mActivity, mId, mImojiPath);
            // 分享图片
            ImageShareHelper.shareImage(mActivity, imojiF);
        }

        @Override
        public void onLoadFailed(Exception e, Drawable errorDrawable) {
            // Only a toast is shown and nothing is saved, so the next tap on the same Imoji tries
            // the download again.
            Toast.makeText(mActivity, "Load Failed..", Toast.LENGTH_SHORT).show();
            super.onLoadFailed(e, errorDrawable);
        }

    }

    /**
     * Bound to the constructing thread's looper, like the handler in ImojiCategoryFragment. It
     * holds the fragment weakly and does nothing once the fragment is collected.
     */
    private static class FailureHandler extends Handler {
        private final WeakReference<ImojiSearchFragment> mWeakReference;

        public FailureHandler(ImojiSearchFragment fragment) {
            mWeakReference = new WeakReference<ImojiSearchFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ImojiSearchFragment fragment = mWeakReference.get();
            if (fragment != null) {
                fragment.mProgress.setVisibility(View.GONE);
                fragment.mLoadFail.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A null query leaves the key out, so onCreate reads null into mQuery.
     */
    public static ImojiSearchFragment newInstance(String query) {
        ImojiSearchFragment f = new ImojiSearchFragment();
        Bundle args = new Bundle();
        if (query != null) {
            args.putString(QUERY_BUNDLE_ARG_KEY, query);
        }
        f.setArguments(args);
        return f;
    }

    private ImojiSearchAdapter mAdapter;
    private GridView mImojiGrid;
    private ProgressBar mProgress;
    private TextView mNoResourceTxt;
    private String mQuery;

    private View mLoadFail;

    private FailureHandler mHandler = new FailureHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The framework restores arguments after recreation, so mQuery survives configuration
        // changes.
        if (getArguments() != null) {
            mQuery = getArguments().getString(QUERY_BUNDLE_ARG_KEY);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_imoji_search, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAdapter = new ImojiSearchAdapter(mActivity);
        mImojiGrid = (GridView) view.findViewById(R.id.gv_imoji_grid);
        mImojiGrid.setAdapter(mAdapter);
        mImojiGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Imoji imoji = (Imoji) parent.getItemAtPosition(position);
                // Looks up a previously downloaded copy by Imoji identifier; an empty path or a
                // missing file means downloading again.
                String path = ImojiStorage.getImojiPath(imoji.getIdentifier());
                if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                    ImojiTarget target = new ImojiTarget(imoji.getIdentifier());
                    // downloadOnly fetches the standard thumbnail into Glide's disk cache and
                    // hands the resulting file to the target.
                    Glide.with(mActivity).load(imoji.getStandardThumbnailUri()).downloadOnly(target);
                } else {
                    File sharedImoji = new File(path);
                    ImageShareHelper.shareImage(mActivity, sharedImoji);
                }
            }
        });
        mProgress = (ProgressBar) view.findViewById(R.id.progress_bar);
        mNoResourceTxt = (TextView) view.findViewById(R.id.txt_no_resource);
        mLoadFail = view.findViewById(R.id.loadResFail);
        mLoadFail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isNetworkAvailable(mActivity)) {
                    // Retry repeats the same query; without a network, only a toast appears.
                    mLoadFail.setVisibility(View.INVISIBLE);
                    mProgress.setVisibility(View.VISIBLE);
                    doSearch(mQuery);
                } else {
                    Toast.makeText(mActivity, R.string.net_unavailable, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The search runs each time the view is created, using the query from the arguments.
        doSearch(mQuery);
    }

    /**
     * 查找
     */
    private void doSearch(String query) {
        if (Utils.isNetworkAvailable(mActivity)) {
            ImojiSDK.getInstance().createSession(mActivity).searchImojis(query).executeAsyncTask(new ApiTask.WrappedAsyncTask<ImojisResponse>() {
                @Override
                protected void onPostExecute(ImojisResponse result) {
                    // Results that arrive after the fragment's view is destroyed are discarded.
                    if (getView() != null) {
                        // The progress bar is hidden for any result. An empty list shows the
                        // no-resource text and leaves the adapter untouched.
                        mProgress.setVisibility(View.GONE);
                        if (!result.getImojis().isEmpty()) {
                            // Appends the results to the adapter's own list, then refreshes the
                            // grid.
                            mAdapter.mImojis.addAll(result.getImojis());
                            mAdapter.notifyDataSetChanged();
                        } else {
                            mNoResourceTxt.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                protected void onError(Throwable ex) {
                    super.onError(ex);
                    // The view change is posted to mHandler rather than made here.
                    cancel(true);
                    mHandler.sendEmptyMessage(0);
                }
            });
        } else {
            mProgress.setVisibility(View.GONE);
            mLoadFail.setVisibility(View.VISIBLE);
        }

    }
}
