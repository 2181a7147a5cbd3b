/*
 * Shows one page of GIFs in a pull-to-refresh grid: trending GIFs when no key is set, otherwise
 * search results for the key. loadGifs either asks the GIF API for every result up to the current
 * page (limit PAGE_SIZE × pageNumber, offset 0) or, when enough results are already held, skips
 * the request. Either way it posts a message to ResultHandler, which runs on the thread that built
 * the view. The handler rebuilds allGifs from the JSON and copies the current page's slice into
 * pageGifs, the list GifAdapter shows. In search mode, pulling up or down moves pageNumber and
 * calls loadGifs again; tapping a cell opens the detail activity.
 */
package com.android.inputmethod.keyboard;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Handler;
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

import com.android.inputmethod.latin.kkuirearch.GifSearchDetailActivity;
import com.android.inputmethod.latin.kkuirearch.views.pulltorefresh.PullToRefreshBase;
import com.android.inputmethod.latin.kkuirearch.views.pulltorefresh.PullToRefreshGridView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.brinefen.keyboard.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class GifSearchPageView extends LinearLayout {

    /**
     * Read from resources in onFinishInflate and zero until then; being static, the value set by
     * the last inflated view is shared by every instance.
     */
    protected static int PAGE_SIZE; // no. of gifs per page
    private GifAdapter gifAdapter;
    private TextView noResultView;
    private ProgressBar loadingView;
    private GridView gridView;
    private PullToRefreshGridView refreshView;
    private Context context;
    /**
     * Every usable result of the latest response, in API order, each held as four space-separated
     * fields: id, downsampled image URL, mp4 URL and the item URL.
     */
    private List<String> allGifs = new ArrayList<String>();
    /**
     * The slice of allGifs for pageNumber. GifAdapter holds this same list object, so it is only
     * changed in place (clear, addAll) and never reassigned.
     */
    private List<String> pageGifs = new ArrayList<String>();
    private AsyncHttpClient httpClient;
    /**
     * Created along with the view, so it is bound to the looper of the thread that constructs it;
     * the HTTP callbacks reach the views only through its messages.
     */
    private ResultHandler handler = new ResultHandler();
    private RefreshListener refreshListener = new RefreshListener();
    private String gifKey;
    private String gifUrl;
    /**
     * 1-based; page n covers allGifs from (n-1)·PAGE_SIZE up to n·PAGE_SIZE.
     */
    private int pageNumber = 1;
    /**
     * Set when a response holds fewer usable results than the target size. It stops further
     * requests in loadGifs and stops pull-up paging.
     */
    private boolean noMoreResults = false;
    private Intent detailIntent;

    public GifSearchPageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        pageNumber = 1;
    }

    public GifSearchPageView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.emojiPalettesViewStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        PAGE_SIZE = context.getResources().getInteger(R.integer.gif_query_size);
        noResultView = (TextView) findViewById(R.id.gif_search_no_result);
        loadingView = (ProgressBar) findViewById(R.id.gif_search_loading_pb);
        refreshView = (PullToRefreshGridView) findViewById(R.id.gv_search_gif);
        refreshView.setOnRefreshListener(refreshListener);
        gridView = refreshView.getRefreshableView();
        gifAdapter = new GifAdapter(pageGifs);
        gridView.setAdapter(gifAdapter);
        // Deferred to a later message rather than run now, so a key set with setGifKey right after
        // inflation, in the same pass, is used by the first request.
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadGifs();
            }
        });
    }

    /**
     * Number of results needed to fill every page up to the current one, sent as the request
     * limit; e.g. PAGE_SIZE 20 on page 3 gives 60.
     */
    public int getTargetSize() {
        return PAGE_SIZE * pageNumber;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void setGifKey(String key) {
        gifKey = key;
    }

    /**
     * show the gifs of the current page, querying the API when the loaded results don't cover it
     */
    public final void loadGifs() {
        // The spinner only covers an empty grid; while paging, the old page stays visible until
        // the new slice arrives.
        if (pageGifs.isEmpty()) {
            loadingView.setVisibility(View.VISIBLE);
        }
        // A request is made while the held results don't exceed the target, so 40 held for a
        // target of 40 still fetches. With 60 held, going back to page 2 (target 40) only
        // re-slices locally.
        if (getTargetSize() >= allGifs.size() && !noMoreResults) {
            if (httpClient == null) {
                httpClient = new AsyncHttpClient();
            }
            httpClient.setTimeout(7000);
            // Every request starts at offset 0 and asks for the whole target, so each response
            // replaces allGifs rather than adding to it.
            if (TextUtils.isEmpty(gifKey)) {
                gifUrl = GifApi.getTrendingUrl(getTargetSize(), 0);
            } else {
                gifUrl = GifApi.getSearchUrl(gifKey, getTargetSize(), 0);
            }
            httpClient.get(gifUrl, null, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int code, Header[] headers, byte[] body) {
                    Message msg = handler.obtainMessage();
                    msg.what = 0;
                    msg.obj = new String(body);
                    handler.sendMessage(msg);
                }

                @Override
                public void onFailure(int code, Header[] headers, byte[] error, Throwable throwable) {
                    Message msg = handler.obtainMessage();
                    msg.what = -1;
                    handler.sendMessage(msg);
                }
            });
        } else {
            // Enough results are held. A message with no obj makes the handler skip parsing and
            // only re-slice allGifs for the current page.
            Message msg = handler.obtainMessage();
            msg.what = 0;
            handler.sendMessage(msg);
        }
    }

    final class ResultHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    try {
                        String jsonString = (String) msg.obj;
                        if (jsonString != null) {
                            // Parsing and the loop below run inside the try, so malformed JSON, or
                            // an entry without its images, ends in the catch, which only stops the
                            // spinners.
                            GifApi.SearchResult searchResult = new Gson().fromJson(jsonString, GifApi.SearchResult.class);
                            // An empty result shows the no-result text but leaves allGifs as it
                            // was, so the slicing below still uses any earlier results.
                            if (searchResult.data == null || searchResult.data.length == 0) {
                                noResultView.setVisibility(VISIBLE);
                            } else {
                                if (!allGifs.isEmpty()) allGifs.clear();
                                String gifPath;
                                String id;
                                String gifMp4Url;
                                String gifRelatedKey;
                                for (int i = 0; i < searchResult.data.length; i++) {
                                    id = searchResult.data[i].id;
                                    gifPath = searchResult.data[i].url;
                                    gifMp4Url = searchResult.data[i].images.fixed_width_downsampled.url;
                                    gifRelatedKey = searchResult.data[i].images.fixed_width.mp4;
                                    // Entries lacking either the downsampled URL or the mp4 URL
                                    // are dropped, so allGifs can be shorter than data; that in
                                    // turn can set noMoreResults below.
                                    if (!TextUtils.isEmpty(gifMp4Url) && !TextUtils.isEmpty(gifRelatedKey)) {
                                        StringBuilder sb = new StringBuilder();
                                        sb.append(id);
                                        sb.append(" ");
                                        sb.append(gifMp4Url);
                                        sb.append(" ");
                                        sb.append(gifRelatedKey);
                                        sb.append(" ");
                                        sb.append(gifPath);
                                        allGifs.add(sb.toString());
                                    }
                                }
                            }
                        }
                        if (allGifs.size() > 0) {
                            // Example: page 3, PAGE_SIZE 20 and 45 results held give start 40 and
                            // end 45, so the page shows 5 GIFs.
                            int start = Math.max(0, (pageNumber - 1) * PAGE_SIZE);
                            int end = Math.min(start + PAGE_SIZE, allGifs.size());
                            List<String> subGifs = allGifs.subList(start, end);
                            pageGifs.clear();
                            pageGifs.addAll(subGifs);
                        }

                        // A response shorter than requested means the source has run out, e.g. 45
                        // results for a target of 60. A page held in full, after going back,
                        // clears the flag again.
                        if (getTargetSize() > allGifs.size()) {
                            noMoreResults = true;
                        } else {
                            noMoreResults = false;
                        }
                        // The adapter reads pageGifs directly, so this call is what makes the grid
                        // show the new slice. Both the success path and the catch path end the
                        // pull gesture.
                        gifAdapter.notifyDataSetChanged();
                        loadingView.setVisibility(GONE);
                        refreshView.onRefreshComplete();
                    } catch (Exception e) {
                        e.printStackTrace();
                        loadingView.setVisibility(GONE);
                        refreshView.onRefreshComplete();
                    }
                    break;
                case -1:
                    // A failure ends the pull gesture and steps back to the page still shown;
                    // lists and noMoreResults are untouched, so the next pull asks for the same
                    // page again.
                    if (pageNumber > 1) {
                        pageNumber--;
                    }
                    loadingView.setVisibility(GONE);
                    refreshView.onRefreshComplete();
                    break;
            }
        }
    }

    /**
     * using input list of gifs to init view
     */
    final class GifAdapter extends BaseAdapter {
        /**
         * Same list object as pageGifs; the adapter never copies it.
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
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            GifViewHolder holder;
            if (convertView == null) {
                holder = new GifViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.gif_icon, null, false);
                holder.image = (ImageView) convertView.findViewById(R.id.gif);
                holder.progress = (ProgressBar) convertView.findViewById(R.id.loading_pb);
                convertView.setTag(holder);
            } else {
                holder = (GifViewHolder) convertView.getTag();
            }

            String gifPair = items.get(position);
            // Fields come back by splitting on single spaces, in the order ResultHandler joined
            // them. The second field (the downsampled URL) becomes gifPath, the third (the mp4
            // URL) gifMp4Url, and the fourth (the item URL) gifRelatedKey.
            String[] gifPairStrings = gifPair.split(" ");
            final String id = gifPairStrings[0];
            final String gifPath = gifPairStrings[1];
            final String gifMp4Url = gifPairStrings[2];
            final String gifRelatedKey = gifPairStrings[3];

            // In trending mode the cell at position 2 shows a logo drawable instead of its GIF,
            // and the click handler below ignores it.
            if (TextUtils.isEmpty(gifKey) && position == 2) {
                // set giphy logo
                holder.progress.setVisibility(GONE);
                Glide.with(getContext()).load(
                        Integer.valueOf(R.drawable.giphy_logo)).into(holder.image);
            } else {
                Uri uri = Uri.parse(gifPath);
                final GifViewHolder finalHolder = holder;
                // DiskCacheStrategy.NONE keeps these GIFs out of the disk cache. Both listener
                // methods return false, so Glide still puts the image or error into the ImageView
                // itself; the cell's spinner is hidden only once the image is ready.
                Glide
                        .with(getContext())
                        .load(uri)
                        .listener(new RequestListener() {
                            @Override
                            public boolean onException(Exception e, Object o, Target target, boolean b) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Object o, Object o2, Target target, boolean b, boolean b2) {
                                finalHolder.progress.setVisibility(GONE);
                                return false;
                            }
                        })
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(holder.image);
            }
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(gifKey) && position == 2) {
                        // do nothing
                        return;
                    }
                    // detailIntent is a field, replaced on every click.
                    detailIntent = new Intent(context, GifSearchDetailActivity.class);
                    detailIntent.putExtra("gifPath", gifPath);
                    detailIntent.putExtra("id", id);
                    detailIntent.putExtra("gifMp4Url", gifMp4Url);

                    // Drops the first 22 characters of the item URL. If the rest contains '-',
                    // every part except the last is joined with trailing spaces, e.g.
                    // "funny-cat-abc123" becomes "funny cat ". Without a '-', the remainder is
                    // sent whole.
                    String relatedKey = gifRelatedKey.substring(22);
                    if (relatedKey.contains("-")) {
                        String[] keyStrings = relatedKey.split("-");
                        StringBuffer sb = new StringBuffer();
                        int aInt = keyStrings.length;
                        for (int i = 0; i < aInt - 1; i++) {
                            sb.append(keyStrings[i]);
                            sb.append(" ");
                        }
                        relatedKey = sb.toString();
                    }
                    detailIntent.putExtra("gifRelatedKey", relatedKey);
                    context.startActivity(detailIntent);
                }
            });
            return convertView;
        }
    }

    /**
     * Paging works only in search mode: with no key, both pulls just end the gesture. Each change
     * of pageNumber is followed by loadGifs, which fetches or re-slices.
     */
    final class RefreshListener implements PullToRefreshBase.OnPullListener {
        @Override
        public void onPullUpToRefresh() {
            // pull up
            if (TextUtils.isEmpty(gifKey)) {
                refreshView.onRefreshComplete();
            } else if (noMoreResults) {
                refreshView.onRefreshComplete();
                Toast.makeText(context, R.string.gif_no_more_content_toast, Toast.LENGTH_LONG).show();
            } else {
                pageNumber++;
                loadGifs();
            }
        }

        @Override
        public void onPullDownToRefresh() {
            // pull down
            if (TextUtils.isEmpty(gifKey)) {
                refreshView.onRefreshComplete();
            } else if (pageNumber <= 1) {
                refreshView.onRefreshComplete();
                Toast.makeText(context, R.string.gif_no_more_content_toast, Toast.LENGTH_LONG).show();
            } else {
                pageNumber--;
                loadGifs();
            }
        }
    }

    /**
     * Stored on each recycled cell with setTag, so getView skips the findViewById lookups on
     * reuse.
     */
    final class GifViewHolder {
        ImageView image;
        ProgressBar progress;
    }
}
