/*
 * Shows one page of a GIF grid for a search term, the trending tab or the recent list, and
 * delivers the tapped item to the app being typed into. loadGifs either shows the recent store
 * directly or asks the GIF web API for enough results to reach the current page. Responses and
 * failures are posted to ResultHandler, which parses the JSON into "id thumbUrl mp4Url" strings in
 * allGifs and copies the current 18-item slice into pageGifs, the list the adapter shows.
 * RefreshListener moves page up or down on pull gestures and calls loadGifs again, while shownPage
 * remembers the last page rendered so a failure can fall back to it. GifAdapter loads thumbnails
 * or cached files with Glide, and its click handler shares a cached file, starts a download or
 * types text depending on the target package, then records the item as recent.
 */
package com.android.inputmethod.keyboard;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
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
import android.widget.Toast;

import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.StoragePermissions;
import com.android.inputmethod.latin.kkuirearch.PermissionHelper;
import com.android.inputmethod.latin.kkuirearch.utils.Utils;
import com.android.inputmethod.latin.kkuirearch.views.pulltorefresh.PullToRefreshBase;
import com.android.inputmethod.latin.kkuirearch.views.pulltorefresh.PullToRefreshGridView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brinefen.keyboard.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.miriria.promotion.util.PromotionUtils;
import emoji.keyboard.emoticonkeyboard.extras.EventTracker;
import emoji.keyboard.emoticonkeyboard.extras.ShareHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class GifPageView extends LinearLayout {
    /**
     * When set and the query is empty, loadGifs shows this store's list instead of using the
     * network, and pull gestures end without paging.
     */
    private GifView.RecentGifs recentStore = null;
    /**
     * Holds every usable result from the latest non-empty response, each as id, thumbnail URL and
     * mp4 URL joined by single spaces. getView splits on spaces to get the three parts back.
     */
    private List<String> allGifs = new ArrayList<>();
    /**
     * The adapter's backing list in query mode. ResultHandler clears and refills it in place, so
     * the adapter keeps the same list object across pages.
     */
    private List<String> pageGifs = new ArrayList<>();
    private ResultHandler resultHandler = new ResultHandler();
    private GifAdapter gifAdapter;
    private GridView gridView;
    private PullToRefreshGridView pullRefreshGrid;
    private ImageView loadingView;
    /**
     * getView and the click handler cast this to LatinIME, so a LatinIME listener must be set
     * before any items are shown.
     */
    private KeyboardActionListener keyboardListener = KeyboardActionListener.EMPTY_LISTENER;
    private RefreshListener refreshListener = new RefreshListener();
    private Context context;
    private String gifQuery;
    private AsyncHttpClient httpClient;
    /**
     * Apps in sharePackages are sent the cached .gif file and apps in videoPackages the cached
     * .mp4 file. Any other app is sent text.
     */
    private ArrayList<String> sharePackages = new ArrayList<>();
    private ArrayList<String> videoPackages = new ArrayList<>();
    /**
     * The position of the giphy share tips logo.
     */
    private int shareLogoPosition = 2;

    public GifPageView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.emojiPalettesViewStyle);
    }

    public GifPageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // page is 1-based, and getTargetSize turns it into a result count at 18 items per page.
        page = 1;

        if (getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE) {
            shareLogoPosition = 4;

        } else {
            shareLogoPosition = 2;
        }
    }

    @Override
    protected void onFinishInflate() {
        loadingView = (ImageView) findViewById(R.id.gif_loading);
        // The loading view shows a bundled logo through Glide until the first results arrive.
        Glide.with(getContext()).load(Integer.valueOf(R.drawable.giphy_logo)).into(loadingView);

        pullRefreshGrid = (PullToRefreshGridView) findViewById(R.id.gv_gif);
        pullRefreshGrid.setOnRefreshListener(this.refreshListener);

        gridView = (GridView) pullRefreshGrid.getRefreshableView();
        // The adapter starts on pageGifs. The recent branch of loadGifs swaps in a different list.
        gifAdapter = new GifAdapter(this.pageGifs);
        gridView.setAdapter(gifAdapter);


        sharePackages.clear();
        videoPackages.clear();
        sharePackages.add("com.google.android.apps.messaging");
        sharePackages.add("com.facebook.orca");
        sharePackages.add("com.google.android.apps.plus");
        sharePackages.add("com.twitter.android");
        sharePackages.add("com.tencent.mm");
        sharePackages.add("com.android.mms");
        sharePackages.add("kik.android");
        sharePackages.add("com.google.android.talk");
        sharePackages.add("com.snapchat.android");
        sharePackages.add("com.link.messages.sms");
        sharePackages.add("com.whatsapp");
        videoPackages.add("com.skype.raider");
        videoPackages.add("com.facebook.katana");
        videoPackages.add("com.instagram.android");
        videoPackages.add("jp.naver.line.android");


        // The first load runs 500 ms after inflation on the handler's thread, so a query or recent
        // store set within that time is used.
        resultHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadGifs();
            }
        }, 500);
    }

    /**
     * Example: page 3 gives 54. Each request asks for this many results from offset 0, so it
     * fetches every page up to the current one.
     */
    public int getTargetSize() {
        return page * 18;
    }

    public void setKeyboardActionListener(KeyboardActionListener keyboardActionListener) {
        this.keyboardListener = keyboardActionListener;
    }

    public void setRecentManager(GifView.RecentGifs recentStore) {
        this.recentStore = recentStore;
    }

    public void setGifKey(String query) {
        this.gifQuery = query;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public final void loadGifs() {
        // In recent mode the adapter shows the store's list directly, with no paging, no request
        // and no slicing.
        if (TextUtils.isEmpty(gifQuery) && this.recentStore != null) {
            this.gifAdapter.gifs = this.recentStore.getRecentGifs();
            this.gifAdapter.notifyDataSetChanged();
            this.loadingView.setVisibility(View.GONE);
        } else {
            // The loading image appears only when nothing is on screen yet. When paging, the old
            // page stays visible until the reply arrives.
            if (pageGifs.isEmpty()) {
                this.loadingView.setVisibility(View.VISIBLE);
            }

            // A request goes out only when the current page may reach past what is held. Going
            // back from page 3 to page 2 needs 36 of 54 held items, so the else branch re-slices
            // without a request. While noMoreContent is set, only re-slicing happens.
            if (getTargetSize() >= allGifs.size() && !noMoreContent) {
                if (this.httpClient == null) {
                    this.httpClient = new AsyncHttpClient();
                }

                // Requests time out after 7000 ms.
                this.httpClient.setTimeout(7000);
                String url;
                // The trending tab title selects the trending endpoint. Any other non-empty query
                // is sent as a search term.
                if (GifView.TAB_TITLES[1].equalsIgnoreCase(gifQuery)) {
                    url = GifApi.getTrendingUrl(getTargetSize(), 0);
                } else {
                    url = GifApi.getSearchUrl(gifQuery, getTargetSize(), 0);
                }

                httpClient.get(url, null, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        // The HTTP callbacks post to resultHandler, so parsing and view updates
                        // run on the thread that created this view.
                        Message msg = resultHandler.obtainMessage();
                        msg.what = 0;
                        msg.obj = new String(bytes);
                        resultHandler.sendMessage(msg);
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        Message msg = resultHandler.obtainMessage();
                        // A failure ends the pull gesture and returns to the page last shown. The
                        // loading image stays as it is.
                        msg.what = -1;
                        resultHandler.sendMessage(msg);
                    }
                });
            } else {
                // A message with no body skips parsing and only re-slices allGifs for the current
                // page.
                Message msg = resultHandler.obtainMessage();
                msg.what = 0;
                resultHandler.sendMessage(msg);
            }
        }
    }

    /**
     * page is the page being asked for, and shownPage is the last page that actually rendered.
     * noMoreContent is set when the latest slice found fewer held items than the current page
     * needs.
     */
    private int page = 1;
    private int shownPage = 1;
    private boolean noMoreContent = false;

    /**
     * Glide downloads the mp4 into a cache file. This target renames the file with a .mp4 suffix,
     * stores the mapping from item id to path, and shows a video thumbnail if the row still
     * belongs to that id.
     */
    final class VideoTarget<T> extends com.bumptech.glide.request.target.SimpleTarget<T> {
        private String gifUrl;
        private ViewHolder holder;
        private String localPath;

        /**
         * Callers pass the item id as url, and the mapping and the holder check are keyed on it.
         */
        public VideoTarget(String url, ViewHolder holder) {
            this.gifUrl = url;
            this.holder = holder;
        }

        @Override
        public void onResourceReady(T resource, com.bumptech.glide.request.animation.GlideAnimation<? super T> transition) {
            localPath = resource.toString() + ".mp4";
            File fromFile = new File(resource.toString());
            File toFile = new File(localPath);
            fromFile.renameTo(toFile);

            Utils.putMp4Mapping(context, gifUrl, localPath);
            // Rows are recycled, so a download that finishes after its row has moved on to another
            // item only stores the mapping and leaves the row alone.
            if (!gifUrl.equals(holder.gifId)) {
                return;
            }
            holder.progressView.setVisibility(View.GONE);

            // A still thumbnail is taken from the mp4 file because the ImageView cannot play the
            // video.
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(localPath, MediaStore.Images.Thumbnails.MINI_KIND);
            holder.gifImage.setImageBitmap(bitmap);
            holder.gifImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same flow as VideoTarget for the GIF file. The downloaded file gets a .gif suffix, and its
     * decoded bitmap is shown as a still image.
     */
    final class GifTarget<T> extends com.bumptech.glide.request.target.SimpleTarget<T> {
        private String gifUrl;
        private ViewHolder holder;
        private String localPath;
        public GifTarget(String url, ViewHolder holder) {
            this.gifUrl = url;
            this.holder = holder;
        }

        @Override
        public void onResourceReady(T resource, com.bumptech.glide.request.animation.GlideAnimation<? super T> transition) {
            localPath = resource.toString() + ".gif";
            File fromFile = new File(resource.toString());
            File toFile = new File(localPath);
            fromFile.renameTo(toFile);

            Utils.putGifMapping(context, gifUrl, localPath);
            if (!gifUrl.equals(holder.gifId)) {
                return;
            }
            holder.progressView.setVisibility(View.GONE);

            Bitmap bitmap = BitmapFactory.decodeFile(localPath);
            holder.gifImage.setImageBitmap(bitmap);
            holder.gifImage.setVisibility(View.VISIBLE);
        }
        
        @Override
        public void onLoadFailed(Exception e, Drawable errorDrawable) {
            // On failure only the spinner is hidden; the image stays invisible.
            holder.progressView.setVisibility(View.GONE);
            
            super.onLoadFailed(e, errorDrawable);
        }
    }

    final class ResultHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    try {
                        String result = (String) msg.obj;
                        if (result != null) {
                            GifApi.SearchResult parse = new com.google.gson.Gson().fromJson(result, GifApi.SearchResult.class);
                            // allGifs is replaced only by a non-empty response. A null body or
                            // empty data keeps the earlier results, which are then re-sliced.
                            if (parse.data != null && parse.data.length != 0) {
                                if (!allGifs.isEmpty()) {
                                    allGifs.clear();
                                }

                                for (int i = 0; i < parse.data.length; ++i) {
                                    GifApi.GifResult gifResult = parse.data[i];
                                    String id = gifResult.id;
                                    String thumbUrl = gifResult.images.fixed_width_downsampled.url;
                                    String mp4Url = gifResult.images.fixed_width.mp4;
                                    // Items missing either URL are dropped, so allGifs can hold
                                    // fewer entries than the API returned.
                                    if (!TextUtils.isEmpty(thumbUrl) && !TextUtils.isEmpty(mp4Url)) {
                                        String gifInfo = id + " " + thumbUrl + " " + mp4Url;
                                        allGifs.add(gifInfo);
                                    }
                                }
                            }
                        }

                        if (allGifs.size() > 0) {
                            // Example: page 2 with 40 items gives start 18 and end 36; page 3 with
                            // 40 items gives 36 to 40, a final page of 4.
                            int start = Math.max(0, (page - 1) * 18);
                            int end = Math.min(start + 18, allGifs.size());

                            List<String> subGifs = allGifs.subList(start, end);
                            pageGifs.clear();
                            pageGifs.addAll(subGifs);
                            shownPage = page;
                        }

                        // Example: page 2 needs 36; with 30 held items noMoreContent becomes true,
                        // and the next pull-down shows a toast instead of requesting.
                        if (getTargetSize() > allGifs.size()) {
                            noMoreContent = true;
                        } else {
                            noMoreContent = false;
                        }

                        gifAdapter.notifyDataSetChanged();
                        loadingView.setVisibility(View.GONE);
                        // Ending the refresh releases the pull gesture on both the success path
                        // and the re-slice path.
                        pullRefreshGrid.onRefreshComplete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case -1:
                    // On failure page falls back to the page still on screen, so the next pull
                    // counts from what the user sees.
                    page = shownPage;
                    pullRefreshGrid.onRefreshComplete();
                    break;
            }
        }
    }

    /**
     * Both pull directions move page by one and reload. In recent mode they only end the gesture.
     */
    final class RefreshListener implements PullToRefreshBase.OnPageRefreshListener {

        private RefreshListener() {
        }

        @Override
        public void onLoadPrevious() {
            if (TextUtils.isEmpty(gifQuery) && recentStore != null) {
                pullRefreshGrid.onRefreshComplete();
            } else {
                // Page 1 has no previous page, so the gesture ends with a toast and page stays at
                // 1.
                if (page <= 1) {
                    pullRefreshGrid.onRefreshComplete();
                    Toast.makeText(context, R.string.gif_no_more_content_toast, Toast.LENGTH_LONG).show();
                    return;
                } else {
                    --page;
                    loadGifs();
                }
            }
        }

        @Override
        public void onLoadMore() {
            if (TextUtils.isEmpty(gifQuery) && recentStore != null) {
                pullRefreshGrid.onRefreshComplete();
            } else {
                // The last response did not fill the current page, so no further page is
                // requested.
                if (noMoreContent) {
                    pullRefreshGrid.onRefreshComplete();
                    Toast.makeText(context, R.string.gif_no_more_content_toast, Toast.LENGTH_LONG).show();
                    return;
                } else {
                    ++page;
                    loadGifs();
                }
            }
        }
    }

    /**
     * gifId records which item a recycled row currently shows. The download targets compare
     * against it before touching the row.
     */
    final class ViewHolder {
        ImageView gifImage;
        ProgressBar progressView;
        String gifId;
    }

    final class GifAdapter extends BaseAdapter {
        List<String> gifs;

        public GifAdapter(List<String> gifs) {
            this.gifs = gifs;
        }

        @Override
        public int getCount() {
            return this.gifs.size();
        }

        @Override
        public Object getItem(int position) {
            return this.gifs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row is inflated only when no recycled view is offered. Otherwise the holder
            // stored in the tag is reused.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.gif_icon, null, false);
                viewHolder.gifImage = (ImageView) convertView.findViewById(R.id.gif);
                viewHolder.progressView = (ProgressBar) convertView.findViewById(R.id.loading_pb);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            String gifInfo = (String) this.gifs.get(position);
            // The parts are id, thumbnail URL and mp4 URL, in the order ResultHandler joined them.
            String[] parse = gifInfo.split(" ");
            String gifId = parse[0];
            viewHolder.gifId = gifId;
            String thumbUrl = parse[1];
            String mp4Url = parse[2];

            // On the trending tab, the item at shareLogoPosition is covered by the share tip
            // unless promotions are disabled. The click handler applies the same test, so a tap
            // there types the share text instead of sending the item.
            if (!PromotionUtils.isPromotionDisabled(GifPageView.this.context) &&
                    (GifView.TAB_TITLES[1].equalsIgnoreCase(gifQuery)) && position == shareLogoPosition) {
                //Show the share tips on the giphy trending tab.
                viewHolder.progressView.setVisibility(View.GONE);
                Glide.with(getContext()).load(Integer.valueOf(R.drawable.giphy_share_logo))
                        .diskCacheStrategy(DiskCacheStrategy.NONE).into(viewHolder.gifImage);

            } else if (!PermissionHelper.hasPermissions(getContext(), StoragePermissions.PERMISSIONS)) {
                Uri uri = Uri.parse(thumbUrl);
                final ViewHolder capturedHolder = viewHolder;

                Glide.with(getContext()).load(uri)
                        .listener(new com.bumptech.glide.request.RequestListener() {
                            @Override
                            public boolean onResourceReady(Object resource, Object model, com.bumptech.glide.request.target.Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                                capturedHolder.progressView.setVisibility(View.GONE);
                                return false;
                            }

                            @Override
                            public boolean onException(Exception e, Object model, com.bumptech.glide.request.target.Target target, boolean isFirstResource) {
                                return false;
                            }
                        }).diskCacheStrategy(DiskCacheStrategy.NONE).into(viewHolder.gifImage);

            } else {
                // With permission, apps on the video list are served from the mp4 cache and all
                // others from the GIF cache, matching what a tap will send.
                String currentPackage = ((LatinIME) keyboardListener).getCurrentPackage();
                if (videoPackages.contains(currentPackage)) {
                    String path = Utils.getMp4Mapping(gifId);

                    // When a cached file exists, the network thumbnail is shown through Glide with
                    // full disk caching, and the spinner stays up until it is ready.
                    if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                        viewHolder.progressView.setVisibility(View.VISIBLE);
                        viewHolder.gifImage.setVisibility(View.INVISIBLE);

                        final ViewHolder capturedHolder = viewHolder;
                        Glide.with(context).load(thumbUrl)
                                .listener(new com.bumptech.glide.request.RequestListener() {
                                    @Override
                                    public boolean onResourceReady(Object resource, Object model, com.bumptech.glide.request.target.Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                                        capturedHolder.progressView.setVisibility(View.GONE);
                                        capturedHolder.gifImage.setVisibility(View.VISIBLE);
                                        return false;
                                    }

                                    @Override
                                    public boolean onException(Exception e, Object model, com.bumptech.glide.request.target.Target target, boolean isFirstResource) {
                                        return false;
                                    }
                                }).diskCacheStrategy(DiskCacheStrategy.ALL).into(viewHolder.gifImage);
                    } else {
                        viewHolder.progressView.setVisibility(View.VISIBLE);
                        viewHolder.gifImage.setVisibility(View.INVISIBLE);

                        // With no cached mp4, the row shows a spinner while the file downloads.
                        // VideoTarget reveals the row when it finishes.
                        VideoTarget<File> videoTarget = new VideoTarget<File>(gifId, viewHolder);
                        Glide.with(context).load(mp4Url).downloadOnly(videoTarget);
                    }

                } else {
                    String path = Utils.getGifMapping(gifId);
                    if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                        viewHolder.progressView.setVisibility(View.VISIBLE);
                        viewHolder.gifImage.setVisibility(View.INVISIBLE);

                        final ViewHolder capturedHolder = viewHolder;
                        Glide.with(context).load(thumbUrl)
                                .listener(new com.bumptech.glide.request.RequestListener() {
                                    @Override
                                    public boolean onResourceReady(Object resource, Object model, com.bumptech.glide.request.target.Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                                        capturedHolder.progressView.setVisibility(View.GONE);
                                        capturedHolder.gifImage.setVisibility(View.VISIBLE);
                                        return false;
                                    }

                                    @Override
                                    public boolean onException(Exception e, Object model, com.bumptech.glide.request.target.Target target, boolean isFirstResource) {
                                        return false;
                                    }
                                }).diskCacheStrategy(DiskCacheStrategy.ALL).into(viewHolder.gifImage);

                    } else {
                        viewHolder.progressView.setVisibility(View.VISIBLE);
                        viewHolder.gifImage.setVisibility(View.INVISIBLE);

                        GifTarget<File> gifTarget = new GifTarget<>(gifId, viewHolder);
                        // The GIF cache is filled from the downsampled thumbnail URL, not the mp4
                        // URL.
                        Glide.with(context).load(thumbUrl).downloadOnly(gifTarget);
                    }

                }
            }
            
            final ViewHolder clickHolder = viewHolder;
            convertView.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // With no current target package the tap does nothing, not even a recent
                    // entry.
                    String currentPackage = ((LatinIME)keyboardListener).getCurrentPackage();
                    if (TextUtils.isEmpty(currentPackage)) {
                        return;
                    }

                    if (!PromotionUtils.isPromotionDisabled(GifPageView.this.context) &&
                            (GifView.TAB_TITLES[1].equalsIgnoreCase(gifQuery)) && position == shareLogoPosition) {
                        //Show the share tips on the giphy trending tab.
                        keyboardListener.onTextInput(context.getString(R.string.gif_view_share_logo_text));
                        EventTracker.trackEvent(context, "Gif_Share_keyboard_clicked");
                        return;

                    } else if (!PermissionHelper.hasPermissions(getContext(), StoragePermissions.PERMISSIONS)) {
                        ((LatinIME)keyboardListener).showPermissionRequestView();
                        return;

                    } else {
                        // For apps on the share list, the cached GIF is shared as image/gif.
                        if (sharePackages.contains(currentPackage)) {
                            String path = Utils.getGifMapping(gifId);
                            if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                                File file = new File(path);
                                ShareHelper.shareFile((LatinIME)keyboardListener, "", "image/gif", file, currentPackage);
                            } else {
                                // If the file is not cached yet, this tap sends nothing. It starts
                                // the download whose completion stores the mapping a later tap
                                // will find.
                                GifTarget<File> gifTarget = new GifTarget<>(gifId, clickHolder);
                                Glide.with(context).load(thumbUrl).downloadOnly(gifTarget);

                                clickHolder.progressView.setVisibility(View.VISIBLE);
                            }

                        } else if (videoPackages.contains(currentPackage)) {
                            String path = Utils.getMp4Mapping(gifId);
                            if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                                File file = new File(path);

                                Context context = GifPageView.this.context;
                                File imageFile = file;
                                if (imageFile.exists()){
                                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                    if (currentPackage != null && !currentPackage.isEmpty()) {
                                        shareIntent.setPackage(currentPackage);
                                    }
                                    shareIntent.setType("video/*");
                                    shareIntent.putExtra("package_name", context.getApplicationContext().getPackageName());
                                    // On API 24 and above, a file path cannot be handed to another
                                    // app, so a FileProvider content URI is used. The authority is
                                    // this package name plus ".fileprovider".
                                    if (Build.VERSION.SDK_INT >= 24){
                                        Uri contentUri = FileProvider.getUriForFile(
                                                context, context.getPackageName() + ".fileprovider", imageFile);
                                        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                                    } else {
                                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
                                    }
                                    // The intent is started from a non-activity context, which
                                    // needs FLAG_ACTIVITY_NEW_TASK.
                                    shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                    try {
                                        context.startActivity(shareIntent);
                                    } catch (ActivityNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                }
                                
                            } else {
                                VideoTarget<File> videoTarget = new VideoTarget<>(gifId, clickHolder);
                                Glide.with(context).load(mp4Url).downloadOnly(videoTarget);

                                clickHolder.progressView.setVisibility(View.VISIBLE);
                            }

                        } else {
                            // Apps on neither list are sent the thumbnail URL as plain text with a
                            // "Gif: " prefix.
                            keyboardListener.onTextInput("Gif: " + thumbUrl);
                        }
                    }

                    // The item is recorded as recent even when the tap only started a download.
                    // With an empty query the item is queued under the store's lock, and otherwise
                    // it is added through addRecent.
                    if (TextUtils.isEmpty(gifQuery)) {
                        // Queue the gif for the recent list while it is being shown
                        GifView.RecentGifs recents = recentStore;
                        synchronized (recents.lock) {
                            recents.pendingGifs.addLast(gifInfo);
                        }
                    } else {
                        recentStore.addRecent(gifInfo, true);
                    }
                    EventTracker.trackEvent(getContext(),"SEND_GIF");

                }
            });

            return convertView;
        }
    }
}
