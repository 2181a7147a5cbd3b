/*
 * Shows one page of remote animated stickers in a grid and sends a tapped sticker to the app being
 * typed into. loadPage fetches a page over HTTP and posts either the raw body or a failure code to
 * GiphyStickerHandler, which parses the JSON into Data and Sticker objects and hands the list to
 * ImojiAdapter, or shows the failure image. The adapter loads each thumbnail with Glide in one of
 * three ways: straight from the URL, from a file already recorded by Utils.getGifMapping, or
 * through ImojiTarget, which downloads the file, adds a .gif suffix and records the mapping. The
 * setters must be called before use, because the back button needs stickerView and the tap handler
 * casts keyboardActionListener to LatinIME.
 */
package com.android.inputmethod.keyboard;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.StoragePermissions;
import com.android.inputmethod.latin.kkuirearch.PermissionHelper;
import com.android.inputmethod.latin.kkuirearch.utils.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.common.logging.Logger2;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.brinefen.keyboard.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.miriria.promotion.util.PromotionUtils;
import emoji.keyboard.emoticonkeyboard.extras.EventTracker;
import emoji.keyboard.emoticonkeyboard.extras.ShareHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示Gif图片的布局
 */
public class ImojiPageView extends FrameLayout {

    private GridView gridView;
    private ImojiAdapter adapter;
    private View stickerView;
    private ImageView loadingView;
    private ImageView failureView;
    private ImageView backButton;
    private TextView categoryTitle;
    private KeyboardActionListener keyboardActionListener;
    private StickerView.RecentStickers recentManager;

    /**
     * Last page number requested; the failure image's retry reloads this same page.
     */
    private int page;

    public ImojiPageView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.emojiPalettesViewStyle);
    }

    public ImojiPageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Wires the child views after inflation. In landscape a second Glide load into the same
     * loading view follows the portrait one, so the landscape animation is what ends up shown.
     * Retry leaves the failure state only when the network check passes; otherwise a toast appears
     * and the failure image stays.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        gridView = (GridView) findViewById(R.id.grid_imoji);
        adapter = new ImojiAdapter(getContext());
        gridView.setAdapter(adapter);

        loadingView = (ImageView) findViewById(R.id.loading);
        Glide.with(getContext()).load(R.drawable.loading).into(loadingView);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Glide.with(getContext()).load(R.drawable.landscape_loading).into(loadingView);
        }
        failureView = (ImageView) findViewById(R.id.img_failure);
        failureView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PromotionUtils.isNetworkAvailable(getContext())) {
                    failureView.setVisibility(GONE);
                    loadingView.setVisibility(VISIBLE);
                    loadPage(page);
                } else {
                    Toast.makeText(getContext(), R.string.net_unavailable, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Back empties the grid, hides this page and shows stickerView, so setStickerView must
        // have been called before the first tap.
        backButton = (ImageView) findViewById(R.id.img_back);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.clear();
                setVisibility(GONE);
                stickerView.setVisibility(VISIBLE);
            }
        });
        categoryTitle = (TextView) findViewById(R.id.txt_imoji_category);
    }

    /**
     * Created on the first loadPage and reused for every later request.
     */
    private AsyncHttpClient httpClient;
    /**
     * Created with the view, so this Handler is bound to the Looper of the constructing thread;
     * HTTP callbacks reach it as message 1 carrying the body or message 2 for a failure.
     */
    private GiphyStickerHandler handler = new GiphyStickerHandler(this);

    /**
     * With no network it goes straight to the failure state. Otherwise it shows the loading view,
     * applies a 7000 ms connect timeout and requests the URL that GifApi.getStickersUrl builds
     * from the page number and a count of 30.
     */
    public final void loadPage(final int page){
        this.page = page;
        if(PromotionUtils.isNetworkAvailable(getContext())){
            loadingView.setVisibility(VISIBLE);
            failureView.setVisibility(GONE);
            if (httpClient == null) {
                httpClient = new AsyncHttpClient();
            }
            httpClient.setConnectTimeout(7000);
            final String url = GifApi.getStickersUrl(page, 30);
            httpClient.get(url, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // The response bytes are turned into a String with the platform default
                    // charset before being posted as the message object.
                    handler.sendMessage(handler.obtainMessage(1, new String(responseBody)));
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    handler.sendMessage(handler.obtainMessage(2));
                }
            });
        }else{
            showFailure();
        }
    }

    /**
     * Swaps the loading view for the failure image, whose tap retries the page.
     */
    private void showFailure(){
        loadingView.setVisibility(GONE);
        failureView.setVisibility(VISIBLE);
    }

    /**
     * Holds the view only weakly, so a pending message does not keep a detached page alive; when
     * the view has been collected, the message is dropped.
     */
    static class GiphyStickerHandler extends Handler {
        private final WeakReference<ImojiPageView> mWeakReference;

        public GiphyStickerHandler(ImojiPageView view){
            mWeakReference = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ImojiPageView view = mWeakReference.get();
            if(null == view) return;
            switch (msg.what) {
                case 1:
                    // The body is parsed twice: org.json counts the "data" array, then Gson maps
                    // the whole body into Data. A body of {"data":[]} gives length 0 and shows the
                    // failure image, and a body with no "data" key throws JSONException, which
                    // also leads to the failure image.
                    String info = msg.obj.toString();
                    if (!TextUtils.isEmpty(info)) {
                        try {
                            JSONObject jsonObject = new JSONObject(info);
                            int length = jsonObject.getJSONArray("data").length();
                            if(length > 0) {
                                Gson gson = new Gson();
                                Data data = gson.fromJson(info, new TypeToken<Data>(){}.getType());
                                // addAll replaces the adapter's list, so a new page replaces the
                                // grid contents instead of appending to them.
                                view.adapter.addAll(data.getData());
                                view.loadingView.setVisibility(GONE);
                            }else{
                                view.showFailure();
                            }
                        } catch (JsonSyntaxException e) {
                            view.showFailure();
                            Logger2.error(e.getMessage());
                        } catch (JSONException e) {
                            view.showFailure();
                            Logger2.error(e.getMessage());
                        }
                    } else {
                        view.showFailure();
                    }
                    break;
                case 2:
                    view.showFailure();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Gson fills these private fields by reflection, so the field names in these classes (data,
     * id, images, fixed_height_small, url) must match the JSON keys exactly.
     */
    static class Data{
        private List<Sticker> data;

        private Data() {}

        public List<Sticker> getData() {
            return data;
        }
    }

    static class Sticker{
        private String id;
        private Images images;

        private Sticker() {}

        public String getId() {
            return id;
        }

        public Images getImages() {
            return images;
        }
    }

    /**
     * The field name is kept as fixed_height_small because Gson matches it to the JSON key of the
     * same name.
     */
    static class Images{
        private DownloadSize fixed_height_small;

        public DownloadSize getFixed_height_small() {
            return fixed_height_small;
        }
    }

    static  class DownloadSize{
        private String url;

        public String getUrl() {
            return url;
        }
    }

    /**
     * Backs the grid with the current page of stickers and starts the thumbnail load and tap
     * action for each row.
     */
    class ImojiAdapter extends BaseAdapter{
        private LayoutInflater mInflater;
        private List<Sticker> mImojiList = new ArrayList<>();

        public ImojiAdapter(Context context){
            mInflater = LayoutInflater.from(context);
        }

        /**
         * Clears before adding, so the grid only ever holds the most recent page.
         */
        public void addAll(List<Sticker> imojiDatas) {
            mImojiList.clear();
            mImojiList.addAll(imojiDatas);
            notifyDataSetChanged();
        }

        public void clear() {
            mImojiList.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mImojiList.size();
        }

        @Override
        public Object getItem(int position) {
            return mImojiList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled through ViewHolder. mStickerId is updated on every bind so that a
         * later ImojiTarget callback can tell whether the row still shows the sticker it was
         * started for.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if(convertView == null) {
                convertView = mInflater.inflate(R.layout.item_imoji_page, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }
            final Sticker sticker = (Sticker) getItem(position);
            holder.mStickerId = sticker.getId();
            // A sticker with no small rendition gets any pending Glide load cancelled, its image
            // cleared and its click listener removed, so a recycled row does not keep showing or
            // sending the previous sticker.
            if(sticker.getImages() == null 
                    || sticker.getImages().getFixed_height_small() == null){
                Glide.clear(holder.mImojiView);
                holder.mImojiView.setImageDrawable(null);
                convertView.setOnClickListener(null);
                return convertView;
            }
            final String url = sticker.getImages().getFixed_height_small().getUrl();
            // The progress bar stays visible and the image hidden until a load listener or
            // ImojiTarget swaps them.
            holder.mProgressBar.setVisibility(VISIBLE);
            holder.mImojiView.setVisibility(INVISIBLE);
            // Without storage permission the URL is loaded directly with no disk caching. Each
            // listener returns false, so Glide still places the drawable itself, and on an
            // exception the progress bar stays up.
            if(!PermissionHelper.hasPermissions(getContext(), StoragePermissions.PERMISSIONS)) {
                Glide.with(getContext()).load(url).listener(new com.bumptech.glide.request.RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model,
                                               com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target,
                                               boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, String model,
                                                   com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target,
                                                   boolean isFromMemoryCache, boolean isFirstResource) {
                        holder.mImojiView.setVisibility(VISIBLE);
                        holder.mProgressBar.setVisibility(GONE);
                        return false;
                    }
                }).diskCacheStrategy(DiskCacheStrategy.NONE).into(holder.mImojiView);
            }else{
                // With permission, a file saved earlier for this sticker id is loaded from disk if
                // it still exists; otherwise the raw file is downloaded through ImojiTarget, which
                // saves it and then shows it.
                final String fullPath = Utils.getGifMapping(sticker.getId());
                if(!TextUtils.isEmpty(fullPath) && new File(fullPath).exists()){
                    File file = new File(fullPath);
                    Glide.with(getContext()).load(file).diskCacheStrategy(DiskCacheStrategy.RESULT).listener(new com.bumptech.glide.request.RequestListener<File, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {

                        @Override
                        public boolean onException(Exception e, File model,
                                                   com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target,
                                                   boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, File model,
                                                       com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target,
                                                       boolean isFromMemoryCache, boolean isFirstResource) {
                            holder.mImojiView.setVisibility(VISIBLE);
                            holder.mProgressBar.setVisibility(GONE);
                            return false;
                        }
                    }).into(holder.mImojiView);
                }else {
                    ImojiTarget target = new ImojiTarget(sticker.getId(), holder);
                    Glide.with(getContext()).load(url).downloadOnly(target);
                }
            }
            // A tap needs a non-empty current package. When that package is this app's own, the
            // URL is also typed as text and the tap continues. Without storage permission the tap
            // shows the permission request and stops before the recent-list and event steps.
            // Otherwise the saved file is shared, or it is downloaded first and then shared. The
            // recent entry is the id, then ":imoji:", then the URL, so id "abc" gives "abc:imoji:"
            // followed by the URL.
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String currentPackage = ((LatinIME)keyboardActionListener).getCurrentPackage();
                    if(TextUtils.isEmpty(currentPackage)) return;
                    if(currentPackage.equals(getContext().getPackageName())){
                        keyboardActionListener.onTextInput(url);
                    }
                    if(!PermissionHelper.hasPermissions(getContext(), StoragePermissions.PERMISSIONS)){
                        ((LatinIME)keyboardActionListener).showPermissionRequestView();
                        return;
                    }
                    final String fullPath = Utils.getGifMapping(sticker.getId());
                    if(!TextUtils.isEmpty(fullPath) && new File(fullPath).exists()) {
                        File file = new File(fullPath);
                        ShareHelper.shareFile((LatinIME) keyboardActionListener, "", "image/gif", file, currentPackage);
                    }else{
                        // super.onResourceReady runs first so the download is renamed with the
                        // .gif suffix and recorded before that renamed path is shared.
                        ImojiTarget<File> target = new ImojiTarget<File>(sticker.getId(), holder) {
                            @Override
                            public void onResourceReady(File resource, com.bumptech.glide.request.animation.GlideAnimation<? super File> glideAnimation) {
                                super.onResourceReady(resource, glideAnimation);
                                ShareHelper.shareFile((LatinIME) keyboardActionListener, "", "image/gif",
                                        new File(resource.toString() + ".gif"), currentPackage);
                            }
                        };
                        Glide.with(getContext()).load(url).downloadOnly(target);
                    }
                    if(null != recentManager){
                        recentManager.addRecent(sticker.getId()+":imoji:"+url, true);
                    }
                    EventTracker.logEvent(getContext(), "SEND_IMOJI");
                }
            });
            return convertView;
        }
        /**
         * mStickerId names the sticker this recycled row currently displays.
         */
        class ViewHolder{
            ImageView mImojiView;
            ProgressBar mProgressBar;
            String mStickerId;

            public ViewHolder(View view){
                mImojiView = (ImageView) view.findViewById(R.id.iv_imoji);
                mProgressBar = (ProgressBar) view.findViewById(R.id.loading_pb);
            }
        }
    }

    /**
     * Download target whose resource string is the path of the downloaded file. It renames the
     * file to that path plus ".gif", records id to new path through Utils.putGifMapping, and
     * updates the row only if the holder still shows the same sticker id. It then displays a still
     * Bitmap decoded by BitmapFactory instead of a Glide animation.
     */
    class ImojiTarget<T> extends com.bumptech.glide.request.target.SimpleTarget<T> {
        private String mImojiPath;
        private String mId;
        private ImojiAdapter.ViewHolder mViewHolder;

        public ImojiTarget(String id, ImojiAdapter.ViewHolder holder){
            mId = id;
            mViewHolder = holder;
        }

        @Override
        public void onResourceReady(T resource, com.bumptech.glide.request.animation.GlideAnimation<? super T> glideAnimation) {
            String path = resource.toString();
            mImojiPath = path+".gif";
            File file = new File(path);
            file.renameTo(new File(mImojiPath));
            Utils.putGifMapping(getContext(), mId, mImojiPath);
            if (!TextUtils.equals(mId, mViewHolder.mStickerId)) return;
            mViewHolder.mProgressBar.setVisibility(GONE);
            Bitmap bitmap = BitmapFactory.decodeFile(mImojiPath);
            mViewHolder.mImojiView.setImageBitmap(bitmap);
            mViewHolder.mImojiView.setVisibility(VISIBLE);
        }

        /**
         * Only calls super, so a failed download leaves the row's progress bar showing.
         */
        @Override
        public void onLoadFailed(Exception e, Drawable errorDrawable) {
            super.onLoadFailed(e, errorDrawable);
        }
    }

    public void setCategoryTitle(String title){
        categoryTitle.setText(title);
    }

    /**
     * Tints the back arrow and the category title with the same color.
     */
    public void setColor(int color){
        backButton.setColorFilter(color);
        categoryTitle.setTextColor(color);
    }

    /**
     * The listener must be a LatinIME, because the tap handler casts it to reach the current
     * package, sharing and the permission view.
     */
    public void setKeyboardActionListener(KeyboardActionListener listener){
        keyboardActionListener = listener;
    }

    public void setRecentManager(StickerView.RecentStickers recentManager) {
        this.recentManager = recentManager;
    }

    public void setStickerView(View stickerView){
        this.stickerView = stickerView;
    }
}
