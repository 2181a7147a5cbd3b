/*
 * Shows a detail screen for one theme package: it fetches preview image URLs for that package into
 * a swipeable pager, which sits as a header above a grid of related themes laid out two per row.
 * Loading is a chain of ThemeHandler messages on the main looper. Message 0 leads to 1, which
 * starts the preview request; 2 parses its body; 3 shows the retry layout; 4 requests related
 * themes; 5 parses them into the grid adapter. HTTP callbacks only post messages, so all view
 * changes happen on the handler's thread. The retry layout restarts the chain from message 0.
 */
package com.brinefen.keyboard.app.theme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brinefen.keyboard.R;
import com.brinefen.keyboard.Util.AppIntents;
import com.brinefen.keyboard.Util.ThemeAvailability;
import com.brinefen.keyboard.Util.Utils;
import com.brinefen.keyboard.app.BaseActivity;
import com.brinefen.keyboard.entity.OnlineThemeFromServer;
import com.brinefen.keyboard.entity.OnlineThemeInfo;
import com.brinefen.keyboard.views.paging.gridview.PagingGridView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeDetailsNewActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * Always this activity; inner listeners and adapters use it as their Context.
     */
    private Activity activity;
    /**
     * Read from the "package_name" extra. It is sent as the preview request's query parameter,
     * dropped from the related list and used to build the download link.
     */
    private String packageName;

    private LinearLayout contentLayout;
    private ProgressBar progressBar;
    private LinearLayout retryLayout;
    private TextView pageCounter;

    private ViewPager viewPager;
    /**
     * One ImageView per preview URL, filled by showPreviews. ImagePagerAdapter reads pages from
     * this list by position, so its order matches the URL order.
     */
    private List<View> pageViews = new ArrayList<>();
    /**
     * Created in onCreate before init runs, because init queues message 0 on it.
     */
    private Handler handler;
    /**
     * Created lazily by whichever request runs first, then reused for both requests.
     */
    private AsyncHttpClient httpClient;
    private ThemeGridAdapter adapter;
    /**
     * Assigned at the end of init. It is still set in time, because loadRelatedThemes runs only
     * from message 4, which is queued after the previews arrive.
     */
    private String category;
    /**
     * Set in onDestroy; showPreviews checks it before starting image loads.
     */
    private boolean destroyed;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theme_details_layout_new);
        // Bound to the looper of the thread running onCreate, so every step in handleMessage runs
        // there and may touch views.
        handler = new ThemeHandler(Looper.myLooper(), this);
        init();
    }

    @Override
    protected void onDestroy() {
        // Marks teardown so that a showPreviews call already in progress skips its Glide loads.
        destroyed = true;
        if (pageViews != null && !pageViews.isEmpty()) {
            pageViews.clear();
        }
        // Drops queued steps so no request or view update starts after teardown.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void init() {
        activity = this;
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        Intent intent = getIntent();
        // The title extra goes into the action bar only when the theme supplies one.
        String title = intent.getStringExtra("title");
        packageName = intent.getStringExtra("package_name");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        contentLayout = (LinearLayout) findViewById(R.id.theme_detail_layout);
        retryLayout = (LinearLayout) findViewById(R.id.theme_detail_retry_layout);
        LinearLayout downloadButton = (LinearLayout) findViewById(R.id.theme_detail_download_btn_layout);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The store link is opened only when the network is available; otherwise a toast
                // appears. Any exception from building or opening the link is printed and ignored.
                if (Utils.isNetworkAvailable(activity)) {
                    try {
                        AppIntents.openLink(activity, AppIntents.buildLink(packageName, getString(R.string.link_store)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(activity, R.string.hs_please_check_newwork, Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Hidden until showPreviews has previews to display; INVISIBLE keeps its space in the
        // layout.
        contentLayout.setVisibility(View.INVISIBLE);
        retryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the retry layout for the spinner and restarts loading from message 0,
                // which refetches the previews.
                retryLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                handler.sendEmptyMessage(0);
            }
        });

        // Inflated without a parent and later added as the grid's header, so the pager scrolls
        // together with the related themes.
        final View footerView = LayoutInflater.from(this).inflate(R.layout.theme_detail_footer, null);
        viewPager = (ViewPager) footerView.findViewById(R.id.theme_detail_viewpager);
        // Keeps up to three pages on each side of the current page attached, so nearby previews
        // are not rebuilt while swiping.
        viewPager.setOffscreenPageLimit(3);
        final int pagerWidth = (int) getResources().getDimension(R.dimen.theme_detail_viewpager_page_margin);
        viewPager.setPageMargin(pagerWidth);

        LinearLayout pagerLayout = (LinearLayout) footerView.findViewById(R.id.theme_detail_viewpager_layout);
        // Forwards touches on the surrounding layout to the pager, so swipes that start in the
        // page margins also turn pages.
        pagerLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return viewPager.dispatchTouchEvent(event);
            }
        });

        // Only queued here; it runs after onCreate returns, by which point pageCounter and the
        // grid adapter below are assigned.
        handler.sendEmptyMessage(0);
        pageCounter = (TextView) footerView.findViewById(R.id.page_counter);

        PagingGridView gridView = (PagingGridView) findViewById(R.id.theme_detail_gridview);
        gridView.addHeaderView(footerView);
        // The grid shows a single fixed list and never asks for another page.
        gridView.setHasMoreItems(false);
        adapter = new ThemeGridAdapter(this);
        gridView.setAdapter(adapter);
        category = getIntent().getStringExtra("category");
    }

    /**
     * Requests the preview list for packageName with a seven-second timeout. A failure posts
     * message 3; a non-empty body is posted as message 2 with the body text as its object.
     */
    private void loadPreviewUrls() {
        if (httpClient == null) {
            httpClient = new AsyncHttpClient();
        }
        httpClient.setTimeout(7000);
        RequestParams params = new RequestParams();
        params.put("package", packageName);
        httpClient.get(getString(R.string.theme_detail_preview_url), params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                handler.sendEmptyMessage(3);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseData) {
                // An empty or missing body shows the retry layout.
                if (responseData != null && responseData.length > 0) {
                    // Decodes the body with the platform default charset.
                    String result = new String(responseData, 0, responseData.length);
                    handler.sendMessage(handler.obtainMessage(2, result));
                } else {
                    handler.sendEmptyMessage(3);
                }
            }
        });
    }

    /**
     * Requests related themes by category, falling back to the name "category2" when no category
     * extra was given. A failure posts message 6, which handleMessage passes to its default
     * branch. An empty success body posts nothing, so the grid stays empty.
     */
    private void loadRelatedThemes() {
        if (httpClient == null) {
            httpClient = new AsyncHttpClient();
        }
        httpClient.setTimeout(7000);
        RequestParams params = new RequestParams();
        if (!TextUtils.isEmpty(category)) {
            params.put("name", category);
        } else {
            params.put("name", "category2");
        }
        httpClient.get(getString(R.string.theme_detail_related_url), params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                handler.sendEmptyMessage(6);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseData) {
                if (responseData != null && responseData.length > 0) {
                    String result = new String(responseData, 0, responseData.length);
                    handler.sendMessage(handler.obtainMessage(5, result));
                }
            }
        });
    }

    /**
     * Builds a placeholder page per URL, reveals the content, attaches the pager adapter, then
     * starts one image load per page that swaps in the image when ready. Finally it queues the
     * related-theme request.
     */
    private void showPreviews(List<String> urls) {
        // With no URLs the retry layout is shown and message 4 is never sent, so related themes
        // are not requested.
        if (urls == null || urls.isEmpty()) {
            handler.sendEmptyMessage(3);
            return;
        }
        for (int i = 0; i < urls.size(); ++i) {
            ImageView imageView = new ImageView(activity);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            imageView.setImageResource(R.drawable.ic_loading_big);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setLayoutParams(params);
            pageViews.add(imageView);
        }
        progressBar.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        pageCounter.setVisibility(View.VISIBLE);
        ImagePagerAdapter adapter = new ImagePagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);
        // Opens on the second preview rather than the first.
        viewPager.setCurrentItem(1);
        for (int i = 0; i < urls.size(); ++i) {
            final View view = pageViews.get(i);
            // Image loads are skipped once the activity is finishing or destroyed.
            if (view instanceof ImageView && !isFinishing() && !destroyed) {
                Glide.with(this).load(urls.get(i)).into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable imageResource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        ((ImageView) view).setImageDrawable(imageResource);
                    }
                });
            }
        }
        // Queued after the pager is set up, so the related grid starts loading only once previews
        // are visible.
        handler.sendEmptyMessage(4);
    }

    /**
     * Turns the response body into a URL list. A null or empty string does nothing, leaving the
     * spinner visible. For example, a two-element array yields two pages.
     */
    private void parsePreviewUrls(String responseString) {
        List<String> urls = new ArrayList<>();
        if (responseString != null && !"".equals(responseString)) {
            try {
                // The body must be a JSON array of URL strings. A parse error is logged and
                // shows the retry layout.
                JSONArray array = new JSONArray(responseString);
                for (int i = 0; i < array.length(); i++) {
                    urls.add(array.getString(i));
                }
                showPreviews(urls);
            } catch (JSONException e) {
                e.printStackTrace();
                handler.sendEmptyMessage(3);
            }
        }
    }

    /**
     * Parses the body twice. The JSONObject pass confirms a non-empty "themes" array. A missing
     * key or malformed body throws JSONException, which is logged and leaves the grid unchanged.
     * An empty array returns early. Gson then maps the same text onto OnlineThemeFromServer.
     */
    private void parseRelatedThemes(String responseString) {
        List<OnlineThemeInfo> themes = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(responseString);
            JSONArray array = object.getJSONArray("themes");
            if (array.length() == 0) {
                return;
            }
            Gson gson = new Gson();
            OnlineThemeFromServer themesFromServer = gson.fromJson(responseString, new TypeToken<OnlineThemeFromServer>() {
            }.getType());
            if (themesFromServer != null && themesFromServer.themes != null) {
                for (OnlineThemeInfo themeInfo : themesFromServer.themes) {
                    // Skips themes already installed on the device and the theme this screen is
                    // showing.
                    if (Utils.isPackageInstalled(activity, themeInfo.package_name)
                            || TextUtils.equals(themeInfo.package_name, packageName)) {
                        continue;
                    }
                    String temPackageName = themeInfo.package_name;
                    // When ThemeAvailability reports restriction, only entries with a null package
                    // name or one containing the fixed package string are kept; otherwise every
                    // remaining theme is kept.
                    if (ThemeAvailability.isRestricted(ThemeDetailsNewActivity.this)) {
                        if (temPackageName == null
                                || temPackageName.contains("com.sydarex.emoji.keyboard.theme")) {
                            themes.add(themeInfo);
                        }
                    } else {
                        themes.add(themeInfo);
                    }
                }
            }
            // setThemes copies the list into the adapter, so the refresh must follow for the grid
            // to show it.
            adapter.setThemes(themes);
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Serves the prebuilt views in pageViews as pages: instantiateItem attaches the view at that
     * position and destroyItem detaches it. Returning POSITION_NONE makes the pager rebuild every
     * page whenever its data changes.
     */
    private class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pageViews != null && !pageViews.isEmpty() ? pageViews.size() : 0;
        }

        @Override
        public boolean isViewFromObject(final View view, final Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(final ViewGroup container, final int position, final Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(final Object object) {
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            View view = pageViews.get(position);
            container.addView(view);
            return pageViews.get(position);
        }
    }

    /**
     * Cached in each row view's tag so recycled rows skip findViewById.
     */
    static class ViewHolder {
        private ImageView leftIcon;
        private ImageView rightIcon;
    }

    /**
     * Shows the related themes two per row. The backing list is flat, so row p holds items 2p and
     * 2p+1.
     */
    private class ThemeGridAdapter extends BaseAdapter {
        private List<OnlineThemeInfo> themes = new ArrayList<>();
        /**
         * Reused by every getItem call, so the returned list is valid only until the next call.
         */
        private List<OnlineThemeInfo> rowItems = new ArrayList<>();
        private LayoutInflater inflater;
        private Context context;

        public ThemeGridAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
            this.context = context;
        }

        public void setThemes(List<OnlineThemeInfo> themes) {
            this.themes.clear();
            this.themes.addAll(themes);
        }

        // Each row shows two themes side by side
        @Override
        public int getCount() {
            // For example, five themes give 5 / 2 + 1 = 3 rows and four give 2. A single theme
            // takes the first branch, giving one row. An empty list gives zero.
            if (themes != null && !themes.isEmpty() && themes.size() % 2 == 1) {
                return themes.size() / 2 + 1;
            } else if (themes != null && !themes.isEmpty() && themes.size() == 1) {
                return themes.size();
            } else if (themes != null && !themes.isEmpty() && themes.size() % 2 == 0) {
                return themes.size() / 2;
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            // For row p this returns [themes[2p], themes[2p+1]], with null in the second slot on
            // the last row of an odd count. For example, five themes at p = 2 give [themes[4],
            // null].
            rowItems.clear();
            rowItems.add(themes.get(2 * position));
            if (themes.size() % 2 == 1 && position == getCount() - 1) {
                rowItems.add(null);
            } else if (themes.size() == 1) {
                rowItems.add(null);
            } else {
                rowItems.add(themes.get(2 * position + 1));
            }
            return rowItems;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Inflates a new row only when there is no recycled view; otherwise it reuses the
            // holder stored in the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.theme_grid_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.leftIcon = (ImageView) convertView.findViewById(R.id.left_icon);
                viewHolder.rightIcon = (ImageView) convertView.findViewById(R.id.right_icon);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            List<OnlineThemeInfo> infos = (ArrayList<OnlineThemeInfo>) getItem(position);
            final OnlineThemeInfo info0 = infos.get(0);
            if (info0 != null) {
                // The icon URL is loaded with search_bg shown while loading and on error. Tapping
                // the icon opens the store search link for that theme's package.
                DrawableTypeRequest<Uri> request = Glide.with(context).load(Uri.parse(info0.icon));
                request.placeholder(R.drawable.search_bg);
                request.error(R.drawable.search_bg);
                request.into(viewHolder.leftIcon);
                viewHolder.leftIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppIntents.openLink(activity, AppIntents.buildLink(info0.package_name, getString(R.string.link_store_search)));
                    }
                });
            }
            final OnlineThemeInfo info1 = infos.get(1);
            if (info1 != null) {
                viewHolder.rightIcon.setVisibility(View.VISIBLE);
                DrawableTypeRequest<Uri> request = Glide.with(context).load(Uri.parse(info1.icon));
                request.placeholder(R.drawable.search_bg);
                request.error(R.drawable.search_bg);
                request.into(viewHolder.rightIcon);
                viewHolder.rightIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppIntents.openLink(activity, AppIntents.buildLink(info1.package_name, getString(R.string.link_store_search)));
                    }
                });
            } else {
                // INVISIBLE keeps the empty half of the row in place. Clearing the listener stops
                // a recycled view from opening the theme it showed before.
                viewHolder.rightIcon.setVisibility(View.INVISIBLE);
                viewHolder.rightIcon.setOnClickListener(null);
            }
            return convertView;
        }
    }

    // Drives loading: previews first, then related themes
    private static class ThemeHandler extends Handler {
        /**
         * Held weakly so queued messages do not keep a closed activity alive; once it is
         * collected, handleMessage does nothing.
         */
        private WeakReference<ThemeDetailsNewActivity> activityRef;

        public ThemeHandler(Looper looper, ThemeDetailsNewActivity activity) {
            super(looper);
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ThemeDetailsNewActivity activity = activityRef.get();
            if (activity != null) {
                // Message 0 only forwards to 1, so the retry click and the first load share the
                // same entry point.
                switch (msg.what) {
                    case 0:
                        sendEmptyMessage(1);
                        break;
                    case 1:
                        activity.loadPreviewUrls();
                        break;
                    case 2:
                        activity.parsePreviewUrls(msg.obj.toString());
                        break;
                    case 3:
                        // Used for every failure path: it shows a network toast, hides the spinner
                        // and shows the retry layout.
                        Toast.makeText(activity, R.string.hs_please_check_newwork, Toast.LENGTH_SHORT).show();
                        activity.progressBar.setVisibility(View.GONE);
                        activity.retryLayout.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        activity.loadRelatedThemes();
                        break;
                    case 5:
                        activity.parseRelatedThemes(msg.obj.toString());
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
