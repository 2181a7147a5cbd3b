/*
 * Shows a grid of sticker categories fetched from the URL given by
 * GifApi.getTrendingStickerCategoriesUrl(), and on a tap hands the chosen category to an
 * ImojiPageView. Inflation sends message 0 to the handler, which shows the loading image and
 * starts the HTTP request. The request callbacks post message 1 with the body or message 2 on
 * failure, and the handler then parses the body into Category objects for the adapter or shows the
 * failure image. Tapping the failure image sends message 0 again. setImojiPageView and
 * setStickerView must be called before any category is tapped, because the click listener uses
 * both fields without a null check.
 */
package com.android.inputmethod.keyboard;

import android.content.Context;
import android.content.res.Configuration;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.common.logging.Logger2;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.brinefen.keyboard.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.miriria.promotion.util.NetworkUtil;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImojiCategoryPageView extends RelativeLayout {

    /**
     * Gson fills these private fields by reflection, matching each JSON key to a field of the same
     * name. Renaming a field such as fixed_height_small leaves it null, and getView then skips the
     * image for every row.
     */
    static class FeaturedGif {
        private Images images;

        public Images getImages() {
            return images;
        }
    }

    static class Images {
        private DownloadSize fixed_height_small;

        public DownloadSize getFixed_height_small() {
            return fixed_height_small;
        }
    }

    static class DownloadSize {
        private String url;

        public String getUrl() {
            return url;
        }
    }

    /**
     * The private no-argument constructor is only for Gson; instances come solely from parsing the
     * response.
     */
    static class Category {
        private int id;
        private String display_name;
        private FeaturedGif featured_gif;

        private Category() {}

        public int getId() {
            return id;
        }

        public String getDisplay_name() {
            return display_name;
        }

        public FeaturedGif getFeatured_gif() {
            return featured_gif;
        }
    }

    /**
     * Mirrors the top-level object of the response, whose "data" key holds the category array.
     */
    static class Data {
        private List<Category> data;

        private Data() {}

        public List<Category> getData() {
            return data;
        }
    }

    /**
     * Message 0 starts loading the categories, 1 carries the response body, 2 reports a failed request.
     */
    static class GiphyStickerHandler extends Handler {

        /**
         * The handler keeps only a weak reference, so messages still queued do not keep a
         * discarded view in memory; such messages are ignored once the view is collected.
         */
        private final WeakReference<ImojiCategoryPageView> mWeakReference;

        public GiphyStickerHandler(ImojiCategoryPageView imojiCategoryPageView) {
            mWeakReference = new WeakReference<ImojiCategoryPageView>(imojiCategoryPageView);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final ImojiCategoryPageView mPageView = mWeakReference.get();
            if (mPageView == null) {
                return;
            }

            switch (msg.what) {
                case 0:
                    mPageView.loadingView.setVisibility(View.VISIBLE);
                    mPageView.failureView.setVisibility(View.GONE);

                    // Without a network no request is made, and the failure image is shown at
                    // once.
                    boolean isNetAvailable = NetworkUtil.isNetworkAvailable(mPageView.getContext());
                    if (isNetAvailable) {
                        // The client is created on first use and reused by later retries; the 7000
                        // ms connect timeout is set again before each request.
                        if (mPageView.httpClient == null) {
                            mPageView.httpClient = new AsyncHttpClient();
                        }
                        mPageView.httpClient.setConnectTimeout(7000);
                        String trendingStickerCategories = GifApi
                                .getTrendingStickerCategoriesUrl();
                        mPageView.httpClient.get(trendingStickerCategories,
                                new AsyncHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(int i, Header[] headers,
                                                          byte[] bytes) {
                                        // The callbacks only forward results as messages, so all
                                        // view changes happen in handleMessage. The body is
                                        // decoded with the platform's default charset.
                                        mPageView.handler.sendMessage(
                                                mPageView.handler.obtainMessage(1, new String(bytes)));
                                    }

                                    @Override
                                    public void onFailure(int i, Header[] headers, byte[] bytes,
                                                          Throwable throwable) {
                                        mPageView.handler.sendMessage(
                                                mPageView.handler.obtainMessage(2));
                                    }
                                });
                    } else {
                        mPageView.showFailure();
                    }
                    break;
                case 1:
                    // The body arrives as msg.obj from the success callback above.
                    String responseStr = msg.obj.toString();
                    if (TextUtils.isEmpty(responseStr)) {
                        mPageView.showFailure();
                        return;
                    }

                    // The body is parsed twice. org.json first checks for a non-empty "data"
                    // array, then Gson maps the whole body. For {"data":[]} the length is 0 and
                    // the failure image shows. A body with no "data" key throws JSONException and
                    // is handled the same way.
                    try {
                        JSONObject jsonObject = new JSONObject(responseStr);
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        int length = jsonArray.length();
                        if (length > 0) {
                            Gson gson = new Gson();
                            Type type = new TypeToken<Data>() {
                            }.getType();
                            Data data = gson.fromJson(responseStr, type);
                            // addAll replaces the adapter's list, so a repeated successful load
                            // shows each category once rather than appending duplicates.
                            mPageView.categoryAdapter.addAll(data.getData());
                            // Only the loading image needs hiding here; case 0 already hid the
                            // failure image.
                            mPageView.loadingView.setVisibility(View.GONE);
                        } else {
                            mPageView.showFailure();
                        }
                    } catch (JsonSyntaxException e) {
                        mPageView.showFailure();
                        Logger2.error(e.getMessage());
                    } catch (JSONException e) {
                        mPageView.showFailure();
                        Logger2.error(e.getMessage());
                    }
                    break;
                case 2:
                    mPageView.showFailure();
                    break;
            }
        }
    }

    private ImageView loadingView;
    private View stickerView;

    /**
     * Swaps the loading image for the failure image, which doubles as the retry button.
     */
    private void showFailure() {
        loadingView.setVisibility(View.GONE);
        failureView.setVisibility(View.VISIBLE);
    }

    private ImageView failureView;
    private AsyncHttpClient httpClient;
    /**
     * Created while the view is constructed, so the handler is bound to the constructing thread's
     * Looper and its messages run on that thread.
     */
    GiphyStickerHandler handler = new GiphyStickerHandler(this);

    private ImojiCategoryAdapter categoryAdapter;
    private GridView gridView;

    public ImojiCategoryPageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ImojiCategoryPageView(Context context, AttributeSet attrs) {
        // Falls back to the emojiPalettesViewStyle theme attribute for default styling.
        this(context, attrs, R.attr.emojiPalettesViewStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        gridView = (GridView) findViewById(R.id.gv_imoji_grid);
        categoryAdapter = new ImojiCategoryAdapter(getContext());
        gridView.setAdapter(categoryAdapter);
        loadingView = (ImageView) findViewById(R.id.loading);
        // Plays the animated loading drawable in the loading view. In landscape the second into()
        // on the same view replaces this request with the landscape drawable.
        Glide.with(getContext())
                .load(Integer.valueOf(R.drawable.loading))
                .into(loadingView);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Glide.with(getContext())
                    .load(Integer.valueOf(R.drawable.landscape_loading))
                    .into(loadingView);
        }

        failureView = (ImageView) findViewById(R.id.img_failure);
        // Retries only when a network is available; otherwise a short toast is shown and the
        // failure image stays.
        failureView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isNetAvailable = NetworkUtil.isNetworkAvailable(getContext());
                if (isNetAvailable) {
                    handler.sendEmptyMessage(0);
                } else {
                    Toast.makeText(getContext(), R.string.net_unavailable, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });

        // Starts the first load as soon as the child views are found, so the grid fills without
        // any user action.
        handler.sendEmptyMessage(0);
    }

    private ImojiPageView imojiPageView;

    public void setImojiPageView(ImojiPageView imojiPageView) {
        this.imojiPageView = imojiPageView;
    }

    public void setStickerView(View view) {
        this.stickerView = view;
    }

    /**
     * Adapts the parsed categories to the grid. Each row shows the featured image and "#"-prefixed
     * title, and opens the category in imojiPageView when tapped.
     */
    class ImojiCategoryAdapter extends BaseAdapter {

        class ViewHolder {
            ImageView mImojiView;
            TextView mImojiTitle;
            ProgressBar mProgressBar;

            public ViewHolder(View view) {
                this.mImojiView = (ImageView) view.findViewById(R.id.iv_imoji);
                this.mImojiTitle = (TextView) view.findViewById(R.id.imoji_category_title);
                this.mProgressBar = (ProgressBar) view.findViewById(R.id.loading_pb);
            }
        }

        private LayoutInflater mInflater;
        private List<Category> mImojiCategories = new ArrayList<Category>();

        public ImojiCategoryAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        /**
         * Clears before adding so the list always equals the latest response.
         */
        public void addAll(List<Category> categories) {
            mImojiCategories.clear();
            mImojiCategories.addAll(categories);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mImojiCategories.size();
        }

        @Override
        public Object getItem(int i) {
            return mImojiCategories.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id; the category id is used only in the click handler.
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are recycled: a new row is inflated only when none is offered, and its
            // ViewHolder is stored in the tag so later binds skip the findViewById lookups.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_imoji_category_page, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            Category category = (Category) getItem(position);
            FeaturedGif featuredGif = category.getFeatured_gif();
            // A recycled row may still have a load running for its previous category. Clearing it
            // and the drawable prevents that image from showing here, and rows with no URL stay
            // blank with no spinner.
            Glide.clear(viewHolder.mImojiView);
            viewHolder.mImojiView.setImageDrawable(null);
            viewHolder.mProgressBar.setVisibility(View.GONE);
            // Each level of featured_gif may be missing from the JSON, so every link is checked
            // before the URL is read.
            if (featuredGif != null && featuredGif.getImages() != null
                    && featuredGif.getImages().getFixed_height_small() != null) {
                String url = category.getFeatured_gif().getImages().getFixed_height_small()
                        .getUrl();
                // The progress bar is shown while a load is in flight and hidden when it ends.
                if (!TextUtils.isEmpty(url)) {
                    viewHolder.mProgressBar.setVisibility(View.VISIBLE);
                    final ViewHolder holder = viewHolder;
                    // RESULT caches the decoded, resized image on disk rather than the source
                    // bytes.
                    Glide.with(getContext()).load(Uri.parse(url))
                            .diskCacheStrategy(DiskCacheStrategy.RESULT).listener(
                            new RequestListener<Uri, GlideDrawable>() {
                                @Override
                                public boolean onResourceReady(GlideDrawable resource, Uri uri,
                                                               Target<GlideDrawable> target,
                                                               boolean isFromMemoryCache,
                                                               boolean isFirstResource) {
                                    holder.mProgressBar.setVisibility(View.GONE);
                                    // Returning false lets Glide go on to set the drawable itself;
                                    // the listener only hides the spinner.
                                    return false;
                                }

                                @Override
                                public boolean onException(Exception e, Uri uri,
                                                           Target<GlideDrawable> target,
                                                           boolean isFirstResource) {
                                    holder.mProgressBar.setVisibility(View.GONE);
                                    // Returning false here keeps Glide's default error handling
                                    // after the spinner is hidden.
                                    return false;
                                }
                            }).into(viewHolder.mImojiView);
                }
            }

            // A null display name would show as "#null", since string concatenation turns null
            // into that text.
            String title = "#" + category.getDisplay_name();
            viewHolder.mImojiTitle.setText(title);
            // A new listener is attached on every bind so a recycled row opens the category for
            // its current position, not the one it was first built for.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hides stickerView and shows the category page, then passes it the title and
                    // the category id for loading.
                    stickerView.setVisibility(View.GONE);
                    imojiPageView.setVisibility(View.VISIBLE);

                    Category category = (Category) getItem(position);
                    imojiPageView.setCategoryTitle(category.getDisplay_name());
                    imojiPageView.loadPage(category.getId());
                    // The same stickerView reference is passed on, so the category page can reach
                    // the view hidden above.
                    imojiPageView.setStickerView(stickerView);
                }
            });

            return convertView;
        }
    }
}
