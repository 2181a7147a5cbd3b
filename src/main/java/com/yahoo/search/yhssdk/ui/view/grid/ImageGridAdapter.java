/*
 * Shows image search results in a RecyclerView as justified rows, with an optional sponsored slot.
 * addItems numbers the incoming ImageItems and wraps each in a GridItem. It then has RowPacker
 * split the batch into rows that fit the screen width, so adapter positions are row indices, not
 * image indices. onBindViewHolder either fills the sponsored layout from ResultCache.getCached()
 * at position 2, or rebuilds a LinearLayout of ImageViews through buildRow, using a shared pool
 * that recycleViews refills. Image click handlers are attached only after Glide reports that the
 * image has loaded.
 */
package com.yahoo.search.yhssdk.ui.view.grid;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.yahoo.android.logger.Event;
import com.yahoo.android.logger.Logger;
import com.yahoo.search.yhssdk.R;
import com.yahoo.search.yhssdk.data.ImageItem;
import com.yahoo.search.yhssdk.data.SearchParams;
import com.yahoo.search.yhssdk.data.share.ImageSearchResult;
import com.yahoo.search.yhssdk.interfaces.ImageSelectionListener;
import com.yahoo.search.yhssdk.settings.SdkSettingsStore;
import com.yahoo.search.yhssdk.ui.view.results2.ResultCache;
import com.yahoo.search.yhssdk.util.SdkUtils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;

public class ImageGridAdapter extends RecyclerView.Adapter {
    protected Context context;
    /**
     * Pool of ImageViews taken out of rebound rows. buildRow takes views from its front and
     * creates a new one only when the pool is empty; clear empties it.
     */
    protected ArrayDeque<ImageView> recycledViews = new ArrayDeque<ImageView>();
    /**
     * Flat list of every added image in arrival order; each ImageItem's position field is its
     * index in this list.
     */
    public ArrayList<ImageItem> items = new ArrayList();
    private static final String TAG = "e";
    public ImageSelectionListener clickListener = null;
    private Object host;
    /**
     * Packed rows; each adapter position is an index into this list.
     */
    private ArrayList<Row> rows = new ArrayList();
    private RowPacker packer = new RowPacker();
    private int screenWidth;
    private int padding;
    private int rowHeight;
    int cursor = 0;

    public ImageGridAdapter(Context context, Object host, ArrayList<ImageItem> imageItems) {
        this.host = host;
        this.context = context;
        // With a null context the sizes stay 0, so packing runs against a container width of zero.
        if (this.context != null) {
            DisplayMetrics metrics = this.context.getResources().getDisplayMetrics();
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;
            screenWidth = width;
            // Padding is 4 dp and the target row height is 130 dp; at density 2.0 that gives 8 px
            // and 260 px.
            padding = (int) (4 * metrics.density);
            rowHeight = (int) (130 * metrics.density);
            int maxNumRows = 6;
            // Limits a screen to six rows by raising the row height: a 2000 px tall screen fits
            // 2000 / 260 = 7 rows, so rowHeight becomes 2000 / 6 = 333.
            if (height / rowHeight > maxNumRows) {
                rowHeight = height / maxNumRows;
            }
        }
        // Passes 30 as notifyPosition, so the initial batch also triggers notifyItemRangeInserted.
        addItems(host, imageItems, 30);
    }

    /**
     * Glide listener for the sponsored image: once the image has loaded, tapping the view opens
     * the given URL through SdkUtils.openInBrowser.
     */
    final class UrlImageListener implements RequestListener {
        private ImageView imageView;
        String url;

        public UrlImageListener(ImageView imageView, String url) {
            this.imageView = imageView;
            this.url = url;
        }

        @Override
        public final boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    SdkUtils.openInBrowser(context, UrlImageListener.this.url);
                }
            });
            // Returning false lets Glide go on to put the resource into the target itself.
            return false;
        }

        @Override
        public final boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
            // Returning false leaves failure handling to Glide; the view then gets no click
            // listener from this class.
            return false;
        }
    }

    /**
     * Glide listener for a grid image. The tap action is bound to the result only after loading,
     * so a tap before that does nothing, because buildRow has cleared the listener.
     */
    final class ResultImageListener implements RequestListener {
        private ImageView imageView;
        ImageSearchResult result;

        ResultImageListener(ImageView imageView, ImageSearchResult result) {
            this.imageView = imageView;
            this.result = result;
        }

        @Override
        public final boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // Without a registered ImageSelectionListener, the tap falls back to opening
                    // the photo URL in a browser.
                    if (clickListener == null) {
                        SdkUtils.openInBrowser(context, result.getPhotoUrl());
                    } else {
                        clickListener.onImageSelected(result);
                    }
                }
            });
            return false;
        }

        @Override
        public final boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
            return false;
        }
    }

    /**
     * Appends a batch after the existing items and rows. The batch is packed on its own, so rows
     * already built are never repacked and the first new image always starts a new row. A null
     * list is ignored, and notifyPosition only acts as a switch: any value above zero announces
     * the inserted row range.
     */
    public final void addItems(Object host, ArrayList<ImageItem> imageItems, int notifyPosition) {
        this.host = host;
        if (imageItems != null) {
            ArrayList<GridItem> gridItems;
            int startIndex = rows.size();
            int oldRowCount = rows.size();
            int realIndex = items.size();
            gridItems = new ArrayList<>(imageItems.size());
            int i = items.size();
            for (ImageItem item : imageItems) {
                // Numbering continues from the current item count, so positions stay unique across
                // batches.
                item.position = i++;
                items.add(item);
                GridItem gridItem = new GridItem();
                gridItem.data = item;
                gridItem.natural = new Size((double) item.height, (double) item.width);
                gridItems.add(gridItem);
            }
            rows.addAll(RowPacker.pack(gridItems, screenWidth, rowHeight, padding));
            // Records for each new row the flat index of its first image. With 5 items already
            // present and the batch packed into rows of 3 and 4, the new rows get startIndex 5 and
            // 8.
            while (startIndex < rows.size()) {
                rows.get(startIndex).startIndex = realIndex;
                realIndex += rows.get(startIndex).items.size();
                startIndex++;
            }
            if (notifyPosition > 0) {
                this.notifyItemRangeInserted(oldRowCount, this.rows.size() - oldRowCount);
            }
        }
    }

    /**
     * Drops items, rows and the view pool and asks the RecyclerView to rebind everything; the next
     * addItems starts numbering and row indices from zero.
     */
    public final void clear() {
        this.items.clear();
        this.rows.clear();
        this.recycledViews.clear();
        this.notifyDataSetChanged();
    }

    /**
     * When getItemViewType marks the position as the ad slot, the ad layout takes the place of
     * rows.get(position), whose images are not drawn. Positions at or beyond rows.size() are left
     * untouched.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GridViewHolder row = (GridViewHolder) holder;
        if (rows != null) {
            if (position < rows.size()) {
                if (getItemViewType(position) == 1 && ResultCache.getCached() != null) {
                    View v = row.itemView;
                    final SearchParams params = ResultCache.getCached();
                    ImageView imageView = (ImageView) v.findViewById(R.id.ad_image);
                    RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.ad_sponsored);
                    // Divides the usable width by params.count and applies the same factor to
                    // params.page, keeping their ratio. Example: screenWidth 1080, padding 8,
                    // count 600 and page 300 give a factor of about 1.787 and a height of 536;
                    // only newSize[1] is used.
                    double screenWidthDiff = ((double) (screenWidth - padding)) / ((double) (params.count)) ;
                    int[] newSize = new int[] {(int) (params.count * screenWidthDiff), (int) (params.page * screenWidthDiff)};
                    Glide.with(context).load(params.query).listener(new UrlImageListener(imageView, params.region)).into(imageView);
                    TextView title = (TextView) layout.findViewById(R.id.headline);
                    TextView sponsoredBy = (TextView) layout.findViewById(R.id.sponsoredByLabel);
                    title.setText(params.source);
                    sponsoredBy.setText(params.tag.toUpperCase());
                    v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, newSize[1]));
                    v.setPadding(0, 0, 0, padding);
                    // Puts the one-based adapter position into the beacon URL: at position 2 the
                    // placeholder becomes pp=m,pi=3.
                    String logUrl = params.language.replace("$(AD_POSN)", "pp=m,pi=" + (position + 1));
                    // The enabled flag on the cached object is set once page_view fires, so later
                    // binds of the same cached object do not log it again.
                    if (!TextUtils.isEmpty(logUrl) && !ResultCache.getCached().enabled) {
                        Event.Builder eventBuilder = new Event.Builder(SdkSettingsStore.getHsPart(), SdkSettingsStore.getType(), "page_view");
                        HashMap<String, String> extras = new HashMap<>();
                        extras.put("adBeaconUrl", logUrl);
                        eventBuilder.setExtras(extras);
                        Logger.getInstance().fireEvent(eventBuilder.build());
                        ResultCache.getCached().enabled = true;
                    }
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            intent.setData(Uri.parse(params.region));
                            // FLAG_ACTIVITY_NEW_TASK is needed when context is not an Activity,
                            // since Android refuses to start an activity from such a context
                            // without it.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                            // One click event is fired per URL in params.appNames; a null list
                            // fires none.
                            ArrayList<String> logUrls = params.appNames;
                            if (logUrls != null) {
                                for (String logUrl : logUrls) {
                                    Event.Builder eventBuilder = new Event.Builder(SdkSettingsStore.getHsPart(), SdkSettingsStore.getType(), "click");
                                    HashMap<String, String> extras = new HashMap<>();
                                    extras.put("adClickUrl", logUrl);
                                    eventBuilder.setExtras(extras);
                                    Logger.getInstance().fireEvent(eventBuilder.build());
                                }
                            }
                        }
                    });
                    return;
                }
                buildRow(position, row.itemView);
            }
        }
    }

    /**
     * Refills the bound LinearLayout with one ImageView per item in the row, after returning the
     * layout's previous children to the pool.
     */
    private View buildRow(int position, View row) {
        Row r = rows.get(position);
        LinearLayout layout = (LinearLayout) row;
        if (layout == null) {
            layout = new LinearLayout(context);
        } else  {
            recycleViews(layout);
        }
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Every item in a packed row has the same height: RowPacker first scales each item to
        // targetHeight, then multiplies the whole row by one factor. So the first item's height
        // plus bottom padding sizes the row, and an empty row gets only the padding.
        int height = padding + (int) (r.items.size() > 0 ? r.items.get(0).scaled.height : 0);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(width, height);
        layout.setLayoutParams(params);
        layout.setPadding(0, 0, 0, padding);
        layout.setTag(position);
        for (int i = 0, n = r.items.size(); i < n; i++) {
            GridItem item = r.items.get(i);
            ImageView imageView = recycledViews.pollFirst();
            if (imageView == null) {
                imageView = new ImageView(context);
            }
            // A pooled view keeps the click listener of its previous image until this one loads.
            imageView.setOnClickListener(null);
            // mutate() gives this view its own drawable state, so changes to it do not spread to
            // other views sharing the resource; the background shows until Glide's image arrives.
            Drawable yssdkGridItemBackground = context.getResources().getDrawable(R.drawable.yssdk_grid_item_background).mutate();
            imageView.setImageDrawable(yssdkGridItemBackground);
            ImageSearchResult result = SdkUtils.toSearchResult((ImageItem) item.data);
            ImageItem imageItem = (ImageItem) item.data;
            String imageUrl;
            // A missing thumbnail, or one that is not a valid URL after SdkUtils.normalizeUrl,
            // leaves imageUrl null for Glide.
            if (imageItem.getThumbUrl() == null || !URLUtil.isValidUrl(imageUrl = SdkUtils.normalizeUrl(imageItem.getThumbUrl()))) {
                imageUrl = null;
            }
            Glide.with(context).load(imageUrl).crossFade().listener(new ResultImageListener(imageView, result)).into(imageView);
            // Each view takes its item's scaled size, with a right margin of padding as the gap to
            // its neighbour.
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams((int) item.scaled.width, (int) item.scaled.height);
            params1.rightMargin = padding;
            layout.addView(imageView, params1);
        }
        return layout;
    }

    /**
     * Walks the layout's children, descending into nested groups, and moves each ImageView into
     * the pool. Glide.clear cancels the view's pending load first, so a late result cannot land in
     * a view reused elsewhere.
     */
    private void recycleViews(ViewGroup layout) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            View v = layout.getChildAt(i);
            if (v instanceof ViewGroup) {
                recycleViews((ViewGroup) v);
            } else if (v instanceof ImageView) {
                ImageView iv = (ImageView) layout.getChildAt(i);
                Glide.clear(iv);
                recycledViews.add((ImageView) iv);
            }
        }
        // The views must be detached before they can be added to another row, because Android
        // rejects adding a view that still has a parent.
        layout.removeAllViews();
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Position 2 is the ad slot (type 1) only while ResultCache.getCached() returns a value; every
     * other position is an image row (type 0).
     */
    @Override
    public int getItemViewType(int position) {
        return ResultCache.getCached() != null && position == 2 ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = new LinearLayout(context);
        RecyclerView.ViewHolder holder = new GridViewHolder(v);
        if (viewType == 1) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService("layout_inflater");
            v = vi.inflate(R.layout.yssdk_gemini_sponsored, null);
            holder = new GridViewHolder(v);
        }
        return holder;
    }

    public final class GridViewHolder extends RecyclerView.ViewHolder {
        public GridViewHolder(View itemView) {
            super(itemView);
        }
    }
}
