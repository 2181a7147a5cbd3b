/*
 * Shows one page of GIF thumbnails in a pull-to-refresh grid, filled from either trending results
 * (no key) or a keyword search (gifKey set). loadGifs asks the API for every result up to the end
 * of the current page and sends the request with OkHttp off the main thread. The callbacks only
 * post messages to ResultHandler on the main looper. That handler parses the JSON with Gson into
 * "id gifUrl mp4Url pageUrl" strings in gifUrls and copies the current page's slice into
 * pageItems, the same list GifAdapter draws from. Pulling down moves forward a page and pulling up
 * moves back, each calling loadGifs again. Tapping a cell opens GifSearchDetailActivity with that
 * item's fields, run through FeatureGate.
 */
package com.brinefen.keyboard.app.gif;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import com.google.gson.Gson;
import com.brinefen.keyboard.R;
import com.brinefen.keyboard.Util.GifApi;
import com.brinefen.keyboard.app.gate.FeatureGate;
import com.brinefen.keyboard.views.pulltorefresh.PullToRefreshBase;
import com.brinefen.keyboard.views.pulltorefresh.PullToRefreshGridView;
import com.safedk.android.utils.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class GifSearchPageView extends LinearLayout {
    private GridView gridView;
    private PullToRefreshGridView refreshView;
    private TextView emptyView;
    private ProgressBar progressBar;
    private GifAdapter adapter;
    private String requestUrl;
    private String gifKey;
    /**
     * Holds every usable item from the last response, not just one page, because each request
     * fetches from offset 0 up to the target size.
     */
    private List<String> gifUrls = new ArrayList<>();
    /**
     * This is the very list handed to GifAdapter, so it is cleared and refilled in place and never
     * reassigned; notifyDataSetChanged then redraws the grid.
     */
    private List<String> pageItems = new ArrayList<>();
    private ResultHandler resultHandler = new ResultHandler();
    private RefreshListener refreshListener = new RefreshListener();

    private OkHttpClient httpClient;
    /**
     * One-based page index; both getTargetSize and the slice bounds in ResultHandler are computed
     * from it.
     */
    private int pageNumber = 1;
    /**
     * Set when the last response held fewer items than requested. It blocks further pull-down
     * paging and keeps loadGifs off the network.
     */
    private boolean reachedEnd = false;
    /**
     * Static, so every instance shares it; each onFinishInflate reloads it from the same integer
     * resource.
     */
    protected static int itemsPerPage;
    private Intent detailIntent;
    private Context context;

    public GifSearchPageView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.searchGifPageViewStyle);
    }

    /**
     * For example, with 12 items per page and pageNumber 3 this is 36: the API is asked for 36
     * results and page 3 shows indices 24 to 35.
     */
    public int getTargetSize() {
        return itemsPerPage * pageNumber;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // itemsPerPage must be set before any loadGifs call, because getTargetSize and the page
        // slice both multiply by it.
        itemsPerPage = context.getResources().getInteger(R.integer.emoji_grid_count);
        this.emptyView = findViewById(R.id.empty_view);
        this.progressBar = findViewById(R.id.progress_view);
        refreshView = findViewById(R.id.pullToRefreshView);
        refreshView.setOnRefreshListener(refreshListener);
        gridView = (GridView) refreshView.getRefreshableView();
        adapter = new GifAdapter(pageItems);
        gridView.setAdapter(adapter);
        // Posting defers the first load to a later main-loop turn, after the views above are
        // bound. A setGifKey call made right after inflation on the main thread therefore still
        // applies to the first request.
        resultHandler.post(new Runnable() {
            @Override
            public void run() {
                loadGifs();
            }
        });
    }

    public void loadGifs() {
        // The spinner appears only while nothing is shown yet; on later pages the old page stays
        // visible during the fetch.
        if (this.pageItems.isEmpty()) {
            this.progressBar.setVisibility(VISIBLE);
        }
        // Equal sizes still fetch, since the server may hold more. While reachedEnd is set, this
        // takes the cached branch.
        if (getTargetSize() >= gifUrls.size() && !reachedEnd) {
            // Both URLs use offset 0 and count getTargetSize, so every request returns the whole
            // list up to the current page.
            if (TextUtils.isEmpty(gifKey)) {
                this.requestUrl = GifApi.getTrendingUrl(getTargetSize(), 0);
            } else {
                this.requestUrl = GifApi.getSearchUrl(gifKey, getTargetSize(), 0);
            }
            // Created lazily on the first network load and reused afterwards, with 10 second
            // connect, read and write timeouts.
            if (httpClient == null)
                httpClient = new OkHttpClient.Builder()
                        .connectTimeout(10, TimeUnit.SECONDS)
                        .readTimeout(10, TimeUnit.SECONDS)
                        .writeTimeout(10, TimeUnit.SECONDS)
                        .build();

            Request request = new Request.Builder()
                    .url(this.requestUrl).build();
            // Callbacks run on an OkHttp worker thread, so they touch no views and only hand
            // results to resultHandler.
            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    // what = -1 tells the handler the load failed, so it can step pageNumber back.
                    Message msg = resultHandler.obtainMessage();
                    msg.what = -1;
                    resultHandler.sendMessage(msg);
                    e.printStackTrace();
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    if (response.isSuccessful() && response.body() != null) {
                        // The whole body is read into a string here on the worker thread; parsing
                        // waits for the main thread.
                        String resultStr = response.body().string();
                        Message msg = resultHandler.obtainMessage();
                        msg.what = 0;
                        msg.obj = resultStr;
                        resultHandler.sendMessage(msg);
                    } else {
                        Message msg = resultHandler.obtainMessage();
                        msg.what = -1;
                        resultHandler.sendMessage(msg);
                    }
                    // Runs after both branches, releasing the response once the body has been read
                    // or skipped.
                    response.close();
                }
            });
        } else {
            // Enough items are cached already; just show the current page
            Message msg = resultHandler.obtainMessage();
            // obj stays null, so the handler skips parsing and only re-slices the gifUrls already
            // held for the current pageNumber.
            msg.what = 0;
            resultHandler.sendMessage(msg);
        }
    }

    public void setGifKey(String gifKey) {
        this.gifKey = gifKey;
    }

    public GifSearchPageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        pageNumber = 1;
    }

    // Logs the call before starting the activity
    private static void startActivityLogged(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    /**
     * Bound to the main looper, so all view updates and all changes to gifUrls and pageItems
     * happen on the UI thread.
     */
    class ResultHandler extends Handler {
        public ResultHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    try {
                        String result = (String) msg.obj;
                        // A null result means the cached branch of loadGifs sent this message.
                        if (result != null) {
                            GifApi.SearchResult searchResult = new Gson().fromJson(result, GifApi.SearchResult.class);
                            // A missing or empty data array shows the empty view and leaves the
                            // previous gifUrls in place.
                            if (searchResult.data == null || searchResult.data.length == 0) {
                                emptyView.setVisibility(VISIBLE);
                            } else {
                                // Cleared rather than appended to, because the new response
                                // repeats the earlier pages from offset 0.
                                if (!gifUrls.isEmpty()) {
                                    gifUrls.clear();
                                }
                                for (int i = 0; i < searchResult.data.length; i++) {
                                    GifApi.GifResult gifResult = searchResult.data[i];
                                    String id = gifResult.id;
                                    String url = gifResult.url;
                                    String fixedDownSampledUrl = gifResult.images.fixed_width_downsampled.url;
                                    String fixedWidthMp4 = gifResult.images.fixed_width.mp4;
                                    // Items missing a downsampled URL or an mp4 URL are dropped,
                                    // so gifUrls can end up shorter than the server's data array.
                                    if (!TextUtils.isEmpty(fixedDownSampledUrl) && !TextUtils.isEmpty(fixedWidthMp4)) {
                                        // Item format: "id gifUrl mp4Url pageUrl"
                                        String itemStr = id + " " + fixedDownSampledUrl + " " + fixedWidthMp4 + " " + url;
                                        gifUrls.add(itemStr);
                                    }
                                }
                            }
                        }
                        if (gifUrls.size() > 0) {
                            // Example: 12 per page, pageNumber 3 and 30 stored items give start 24
                            // and end min(36, 30) = 30, so six items are shown.
                            int startIndex = Math.max(0, (pageNumber - 1) * itemsPerPage);
                            int endIndex = Math.min((startIndex + itemsPerPage), (gifUrls.size()));
                            List<String> items = gifUrls.subList(startIndex, endIndex);
                            // pageItems is replaced only when something is stored; otherwise the
                            // old page stays on screen.
                            pageItems.clear();
                            pageItems.addAll(items);
                        }
                        // Fewer items than the target means the server ran out. A page held in
                        // full, after going back, clears reachedEnd again.
                        if (getTargetSize() > gifUrls.size()) {
                            reachedEnd = true;
                        } else {
                            reachedEnd = false;
                        }
                        adapter.notifyDataSetChanged();
                        progressBar.setVisibility(GONE);
                        refreshView.onRefreshComplete();
                    } catch (Exception e) {
                        e.printStackTrace();
                        progressBar.setVisibility(GONE);
                        refreshView.onRefreshComplete();
                    }
                    break;
                case -1:
                    // Steps back to the page still shown, so the next pull asks for it again.
                    if (pageNumber > 1) {
                        pageNumber--;
                    }
                    progressBar.setVisibility(GONE);
                    refreshView.onRefreshComplete();
                default:
                    break;
            }
        }
    }

    /**
     * In this listener pulling down loads the next page and pulling up loads the previous one.
     */
    private class RefreshListener implements PullToRefreshBase.OnRefreshListener2 {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            // With no search key (trending), paging is off and the gesture simply ends.
            if (TextUtils.isEmpty(gifKey)) {
                GifSearchPageView.this.refreshView.onRefreshComplete();
            } else {
                if (reachedEnd) {
                    GifSearchPageView.this.refreshView.onRefreshComplete();
                    Toast.makeText(context, R.string.loading_box_empty, Toast.LENGTH_LONG).show();
                } else {
                    // The increment comes before loadGifs so that the target covers the new page;
                    // a failed request lets the -1 case undo it.
                    pageNumber += 1;
                    loadGifs();
                }
            }
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            if (TextUtils.isEmpty(gifKey)) {
                GifSearchPageView.this.refreshView.onRefreshComplete();
            } else {
                // Page 1 has no previous page, so the gesture ends with a notice.
                if (pageNumber <= 1) {
                    GifSearchPageView.this.refreshView.onRefreshComplete();
                    Toast.makeText(context, R.string.loading_box_empty, Toast.LENGTH_LONG).show();
                } else {
                    // Going back makes the target smaller than gifUrls, so loadGifs takes the
                    // cached branch and sends no request.
                    pageNumber -= 1;
                    loadGifs();
                }
            }
        }
    }

    /**
     * Stored as the cell's tag so recycled cells reuse their image and spinner without looking
     * them up again.
     */
    class ViewHolder {
        ImageView image;
        ProgressBar progress;
    }

    final class GifAdapter extends BaseAdapter {
        /**
         * The same list object as pageItems, so the adapter sees its in-place updates.
         */
        List<String> items;

        public GifAdapter(List<String> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int paramInt) {
            return items.get(paramInt);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View oldView, ViewGroup viewGroup) {
            final ViewHolder holder;
            View view;
            if (oldView == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(getContext()).inflate(R.layout.emoji_gif_grid_item, null);
                holder.image = view.findViewById(R.id.emoji_keyboard_view_item_image);
                holder.progress = view.findViewById(R.id.gif_progress);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) oldView.getTag();
                view = oldView;
            }
            // Splitting on spaces gives id, thumbnail URL, mp4 URL and page URL at indices 0 to 3,
            // in the order the handler joined them.
            String[] dataArray = this.items.get(i).split(" ");
            final String id = dataArray[0];
            final String gifUrl = dataArray[1];
            final String mp4Url = dataArray[2];
            final String relatedKey = dataArray[3];
            // Without a search key the third cell shows the attribution image
            if (TextUtils.isEmpty(gifKey) && i == 2) {
                holder.progress.setVisibility(GONE);
                Glide.with(getContext()).load(R.drawable.emoji_gif_pwwowered_by).into(holder.image);
            } else {
                Uri uri = Uri.parse(gifUrl);
                DrawableTypeRequest<Uri> drawableRequestBuilder = Glide.with(getContext()).load(uri);
                drawableRequestBuilder.listener(new RequestListener<Uri, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, Uri uri, Target<GlideDrawable> target, boolean b) {
                        // Returning false lets Glide handle the failure in its default way; the
                        // cell's spinner is not hidden on failure.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, Uri uri, Target<GlideDrawable> target, boolean b, boolean b2) {
                        // Returning false after hiding the spinner lets Glide still place the
                        // drawable into the image view.
                        holder.progress.setVisibility(GONE);
                        return false;
                    }
                });
                // Nothing is written to Glide's disk cache, so a rebound cell downloads its GIF
                // again.
                drawableRequestBuilder.diskCacheStrategy(DiskCacheStrategy.NONE);
                drawableRequestBuilder.into(holder.image);
            }
            // i is copied into a final local so the click listener can capture it.
            final int position = i;
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This is the same test that drew the attribution image, so tapping that cell
                    // does nothing.
                    if (TextUtils.isEmpty(gifKey) && position == 2) {
                        return;
                    }
                    // Only an Activity context can open the detail screen; with any other context
                    // the tap is ignored.
                    if (context instanceof Activity) {
                        Activity activity = (Activity) context;

                        FeatureGate.getInstance().runGated(activity, "KK_I_Use", () -> {
                            detailIntent = new Intent(context, GifSearchDetailActivity.class);
                            detailIntent.putExtra("gifPath", gifUrl);
                            detailIntent.putExtra("id", id);
                            detailIntent.putExtra("gifMp4Url", mp4Url);
                            // Drop the fixed URL prefix; the dash-separated words before the trailing id form the related key
                            String relatedKeyNew = relatedKey.substring(22);
                            if (relatedKeyNew.contains("-")) {
                                // Example: a remainder of "funny-cat-dance-abc123" splits into
                                // four parts; the loop keeps the first three and builds "funny cat
                                // dance " with a trailing space.
                                String[] keys = relatedKeyNew.split("-");
                                int len = keys.length;
                                StringBuffer sb = new StringBuffer();
                                for (int i = 0; i < len - 1; i++) {
                                    sb.append(keys[i]);
                                    sb.append(" ");
                                }
                                relatedKeyNew = sb.toString();
                            }
                            detailIntent.putExtra("gifRelatedKey", relatedKeyNew);
                            // The helper returns without starting anything when the intent is
                            // null.
                            startActivityLogged(context, detailIntent);
                        });
                    }
                }
            });
            return view;
        }
    }
}
