/*
 * Shows the details of one online theme: a header pager of preview images fetched from a server, a
 * download button that opens a campaign URL for the theme's package, a two-column grid of related
 * themes below it and, unless the user is ad-free, a native ad. A ThemeHandler on the main looper
 * drives loading as a chain of messages. Message 0 leads to 1, which requests the preview URL
 * list, and the reply comes back as 2 (parse) or 3 (failure UI). showPreviews fills pageViews and
 * posts 4, which requests the category's themes, and its reply as 5 fills ThemePreviewAdapter. The
 * handler reads and writes the activity's fields directly but holds the activity only through a
 * weak reference.
 */
package com.android.inputmethod.latin.kkuirearch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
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

import com.android.inputmethod.latin.kkuirearch.views.paging.gridview.PagingGridView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.brinefen.keyboard.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubNativeAd;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.RequestParameters;
import com.miriria.ads.CampaignUtils;
import com.miriria.billing.BillingHelper;
import com.miriria.promotion.entity.OnlineThemeFromServer;
import com.miriria.promotion.entity.OnlineThemeInfo;
import com.miriria.promotion.util.PromotionUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.UTrack;
import com.umeng.message.entity.UMessage;

import emoji.keyboard.emoticonkeyboard.extras.EventTracker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.miriria.promotion.util.ServiceAddress;

public class ThemeDetailsNewActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {

    /**
     * Same object as this, kept so anonymous listeners, the adapter and ThemeHandler can reach the
     * activity as a Context.
     */
    Activity activity;
    ProgressBar progressBar;
    LinearLayout loadFailLayout;
    String packageName;
    Handler handler;
    /**
     * Backing list of the preview pager, shared with PreviewPagerAdapter; showPreviews appends one
     * ImageView per preview URL and onDestroy clears it.
     */
    List<View> pageViews = new ArrayList<>();
    ViewPager viewPager;
    private LinearLayout bottomLayout;
    private AsyncHttpClient httpClient;
    /**
     * Set at the start of onDestroy so showPreviews starts no Glide loads into pages of a
     * destroyed activity.
     */
    private boolean destroyed;
    private MoPubNative mopubNative;
    /**
     * The ad currently shown; a newly loaded ad destroys the previous one, and onDestroy destroys
     * the last.
     */
    NativeAd nativeAd;
    private ThemePreviewAdapter adapter;
    private TextView likeView;
    /**
     * Sent as the "name" parameter of the related-themes request; when empty, message 4 uses
     * "category2" instead.
     */
    private String category;
    LinearLayout adContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theme_details_new_activity_layout);
        // Created before any listener or step that posts to it; handleMessage dereferences
        // activity.handler from inside its HTTP callbacks.
        handler = new ThemeHandler(Looper.myLooper(), this);
        activity = this;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                ThemeDetailsNewActivity.this.finish();
            }
        });
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");

        // Used by the preview request, the download button and the filter that keeps this theme
        // out of the related grid.
        packageName = intent.getStringExtra("package_name");

        // When the screen is opened from a push notification, the "body" extra holds the message
        // JSON and is reported as a click; malformed JSON is only logged.
        String notificationBody = intent.getStringExtra("body");
        if (!TextUtils.isEmpty(notificationBody)) {
            try {
                UMessage uMessage = new UMessage(new JSONObject(notificationBody));
                UTrack.getInstance(this).trackMsgClick(uMessage);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setTitle(title);
        }

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
        loadFailLayout = (LinearLayout) findViewById(R.id.loadResFail);
        LinearLayout downloadBtn = (LinearLayout) findViewById(R.id.Relative_theme_detail_download);
        downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Without a network only a toast appears; any exception from building or opening
                // the campaign URL is logged and swallowed.
                if (PromotionUtils.isNetworkAvailable(ThemeDetailsNewActivity.this.activity)) {
                    try {
                        final String uri = CampaignUtils.buildCampaignUrl(
                                ThemeDetailsNewActivity.this.packageName,
                                getString(R.string.online_theme_new_utm_campaign));
                        CampaignUtils.openUrl(activity, uri);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else
                    Toast.makeText(ThemeDetailsNewActivity.this.activity, R.string.net_unavailable, Toast.LENGTH_SHORT).show();
            }
        });
        // Stays hidden until showPreviews has a non-empty list of previews to show.
        bottomLayout.setVisibility(View.INVISIBLE);
        // Retry after a failed load: hide the failure layout, show progress again and restart the
        // chain at message 0.
        loadFailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFailLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                handler.sendEmptyMessage(0);
            }
        });


        // The header is inflated without a parent and becomes the grid's header view, so the pager
        // scrolls together with the related themes.
        View headerView = LayoutInflater.from(this).inflate(R.layout.header_theme_detail, null);
        viewPager = (ViewPager) headerView.findViewById(R.id.theme_detail_view_pager);
        // Three pages are kept alive on each side, so with a small preview count no page is
        // destroyed and reinstantiated while swiping.
        viewPager.setOffscreenPageLimit(3);
        int pageMargin = (int) getResources().getDimension(R.dimen.theme_detail_view_page_item_margin);
        viewPager.setPageMargin(pageMargin);
        LinearLayout container = (LinearLayout) headerView.findViewById(R.id.theme_detail_view_pager_container);
        // Forward touches on the surrounding area to the pager so the side pages can be swiped
        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                return viewPager.dispatchTouchEvent(event);
            }
        });
        // The message only enqueues; it runs on this looper after onCreate returns, so likeView,
        // adapter and adContainer assigned below are set before any step uses them.
        handler.sendEmptyMessage(0);
        likeView = (TextView) headerView.findViewById(R.id.tv_like);
        PagingGridView gridView = (PagingGridView) findViewById(R.id.grid_view);
        gridView.addHeaderView(headerView);
        gridView.setHasMoreItems(false);
        adapter = new ThemePreviewAdapter(this);

        gridView.setAdapter(adapter);
        category = getIntent().getStringExtra("category");
        adContainer = (LinearLayout) findViewById(R.id.ad_container);
        // In Android, setting any click listener, even null, makes the view clickable, so taps on
        // the ad container are consumed and not passed to the grid behind it.
        adContainer.setOnClickListener(null);
        // The native ad is requested only for users who are not ad-free; otherwise mopubNative
        // stays null.
        if (!BillingHelper.isAdFree(this)) {
            mopubNative = new MoPubNativeAd.Builder()
                    .withActivity(this)
                    .withAdId(getResources().getString(R.string.theme_detail_mopub_native_ad_id)).
                            withExtra("adChoicesPlacement", 0)
                    .withExtra("action_view_id", R.id.tv_action)
                    .nativeRender(R.layout.theme_detail_native_ads, 0, R.id.ad_icon, R.id.ad_title, R.id.ad_desc, 0, R.id.ad_choice).
                            networkListener(new MoPubNative.MoPubNativeNetworkListener() {
                                @Override
                                public void onNativeLoad(NativeAd ad) {
                                    // A later load replaces the shown ad, so the old one is
                                    // destroyed before the reference is overwritten.
                                    if (nativeAd != null) {
                                        nativeAd.destroy();
                                        nativeAd = null;
                                    }
                                    nativeAd = ad;
                                    View adView = ad.createAdView(activity, null);

                                    ad.renderAdView(adView);
                                    ad.prepare(adView);

                                    adContainer.removeAllViews();
                                    adContainer.addView(adView);
                                    // The ad appears only once previews are showing; if it loads
                                    // first, showPreviews makes it visible later because the
                                    // container then has a child.
                                    if (pageViews.size() > 0)
                                        adContainer.setVisibility(View.VISIBLE);
                                    else adContainer.setVisibility(View.GONE);
                                    // Closing only hides the container; the ad stays loaded and is
                                    // destroyed in onDestroy.
                                    View close = adView.findViewById(R.id.ad_close);
                                    close.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            adContainer.setVisibility(View.GONE);
                                        }
                                    });
                                }

                                @Override
                                public void onNativeFail(NativeErrorCode errorCode) {
                                    // An empty container makes the child-count check in
                                    // showPreviews keep it hidden.
                                    adContainer.removeAllViews();
                                    adContainer.setVisibility(View.GONE);
                                }
                            })
                    .build();
            RequestParameters requestParameters = new RequestParameters.Builder().build();
            if (mopubNative != null)
                mopubNative.makeRequest(requestParameters);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ThemeNewDetail");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ThemeNewDetail");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Set before anything else so a Glide load started afterwards by showPreviews is skipped.
        destroyed = true;
        if (null != pageViews && !pageViews.isEmpty())
            pageViews.clear();
        if (mopubNative != null) {
            mopubNative.destroy();
            mopubNative = null;
        }
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
        // Drops any queued step of the loading chain, so none of them runs after destruction.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Builds one placeholder ImageView per URL, reveals the content, attaches a fresh pager
     * adapter, starts an image load for each page and finally posts message 4 to load related
     * themes; an empty list changes nothing.
     */
    private void showPreviews(List<String> images) {
        if (!images.isEmpty()) {
            for (int i = 0; i < images.size(); i++) {
                ImageView imageView = new ImageView(activity);

                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // The default drawable stays visible until Glide delivers the real preview.
                imageView.setImageResource(R.drawable.load_theme_default);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setLayoutParams(params);
                pageViews.add(imageView);
            }
            progressBar.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
            likeView.setVisibility(View.VISIBLE);
            PreviewPagerAdapter previewPagerAdapter = new PreviewPagerAdapter();
            viewPager.setAdapter(previewPagerAdapter);
            viewPager.setOnPageChangeListener(ThemeDetailsNewActivity.this);
            // Opening on the second page leaves a neighbour visible on each side within the page
            // margin; with a single image ViewPager clamps the index to 0.
            viewPager.setCurrentItem(1);
            for (int i = 0; i < images.size(); i++) {
                final View page = pageViews.get(i);
                if (page instanceof ImageView && !isFinishing() && !destroyed) {
                    // Pages were appended in URL order just above, so page i receives image i; the
                    // SimpleTarget sets the drawable directly rather than binding the load to the
                    // view.
                    Glide.with(this).load(images.get(i)).into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public final void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            ((ImageView) page).setImageDrawable(resource);
                        }
                    });
                }
            }
            // A loaded ad (one child in the container) is shown now that previews are on screen;
            // ad-free users never see the container.
            if (!BillingHelper.isAdFree(this)
                    && adContainer.getChildCount() > 0)
                adContainer.setVisibility(View.VISIBLE);
            else adContainer.setVisibility(View.GONE);
            handler.sendEmptyMessage(4);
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
     * Serves the pages held in pageViews, so its count follows that list; instantiateItem adds the
     * same view instance it returns, so isViewFromObject compares by identity.
     */
    final class PreviewPagerAdapter extends PagerAdapter {

        private PreviewPagerAdapter() {
        }

        @Override
        public int getCount() {
            if (null != pageViews && !pageViews.isEmpty())
                return pageViews.size();
            return 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as gone makes the pager rebuild all pages whenever the adapter
            // is notified of a change.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Shows related themes two per row; its themes list is replaced by message 5 of ThemeHandler,
     * which then calls notifyDataSetChanged.
     */
    final class ThemePreviewAdapter extends BaseAdapter {


        List<OnlineThemeInfo> themes = new ArrayList<>();
        /**
         * One list reused by every getItem call, so each call overwrites the previous pair;
         * getView reads both entries right after fetching them.
         */
        private List<OnlineThemeInfo> selectedPair = new ArrayList<>();
        private LayoutInflater inflater;
        private Context context;

        public ThemePreviewAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            this.context = context;
        }


        // Two themes are shown per row
        @Override
        public final int getCount() {
            // Rows are themes rounded up to pairs: 5 themes give 5 / 2 + 1 = 3 rows, 4 themes give
            // 4 / 2 = 2 rows, 1 theme gives 1 row through the first branch.
            if (null != themes && !themes.isEmpty() && themes.size() % 2 == 1)
                return themes.size() / 2 + 1;
            else if (null != themes && !themes.isEmpty() && themes.size() == 1)
                return themes.size();
            else if (null != themes && !themes.isEmpty() && themes.size() % 2 == 0)
                return themes.size() / 2;
            return 0;
        }

        // Returns the pair of themes for a row; the missing right one of an odd last row is null
        @Override
        public final Object getItem(int position) {
            // Row n holds themes 2n and 2n+1; with 5 themes, row 2 holds themes[4] and null
            // because it is the last row of an odd count.
            selectedPair.clear();
            selectedPair.add(themes.get(position * 2));
            if (themes.size() % 2 == 1 && position == getCount() - 1)
                selectedPair.add(null);
            else if (themes.size() == 1) {
                selectedPair.add(null);
            } else
                selectedPair.add(themes.get(position * 2 + 1));
            return selectedPair;
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_theme_preview, parent, false);
                holder = new ViewHolder();
                holder.leftImage = (ImageView) convertView.findViewById(R.id.theme_preview_left);
                holder.rightImage = (ImageView) convertView.findViewById(R.id.theme_preview_right);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The cast matches getItem, which always returns the shared selectedPair list of two
            // entries.
            final ArrayList<OnlineThemeInfo> themePair = (ArrayList<OnlineThemeInfo>) getItem(position);
            final OnlineThemeInfo leftItem = themePair.get(0);

            if (leftItem != null) {
                // The theme's icon URL is parsed and loaded with the same default drawable as
                // placeholder and on error.
                Glide.with(context).load(Uri.parse(leftItem.icon))
                        .placeholder(R.drawable.image_loaded_by_default).
                        error(R.drawable.image_loaded_by_default)
                        .into(holder.leftImage);
                holder.leftImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A tap opens the campaign URL for that theme's package and logs the click
                        // event.
                        CampaignUtils.openUrl(activity, CampaignUtils.buildCampaignUrl(leftItem.package_name, getString(R.string.theme_new_detail_category_campaign)));
                        EventTracker.logEvent(context,"Theme_New_Detail_Item_Clicked");
                    }
                });
            }
            final OnlineThemeInfo rightItem = themePair.get(1);
            if (rightItem != null) {
                Glide.with(context).load(Uri.parse(rightItem.icon)).
                        placeholder(R.drawable.image_loaded_by_default).
                        error(R.drawable.image_loaded_by_default)
                        .into(holder.rightImage);
                holder.rightImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CampaignUtils.openUrl(activity, CampaignUtils.buildCampaignUrl(rightItem.package_name, getString(R.string.theme_new_detail_category_campaign)));
                        EventTracker.logEvent(context,"Theme_New_Detail_Item_Clicked");
                    }
                });
            } else {
                // A recycled row may still hold another theme's image, pending load and click
                // handler, so all three are cleared when there is no right theme.
                Glide.clear(holder.rightImage);
                holder.rightImage.setImageDrawable(null);
                holder.rightImage.setOnClickListener(null);
            }
            return convertView;
        }

    }

    static final class ViewHolder {
        ImageView leftImage, rightImage;
    }

    /**
     * The weak reference keeps queued messages from holding the activity; once it is collected,
     * messages are ignored by the null check below.
     */
    static final class ThemeHandler extends Handler {
        private WeakReference<ThemeDetailsNewActivity> activityRef;

        public ThemeHandler(Looper looper, ThemeDetailsNewActivity activity) {
            super(looper);
            activityRef = new WeakReference<ThemeDetailsNewActivity>(activity);
        }

        // 0: start, 1: load previews, 2: previews loaded, 3: load failed,
        // 4: load related themes, 5: related themes loaded
        @Override
        public final void handleMessage(final Message msg) {
            super.handleMessage(msg);
            final ThemeDetailsNewActivity activity = activityRef.get();
            if (null != activity) {
                switch (msg.what) {
                    case 0:
                        // Message 0 only forwards to 1, giving the initial load and the retry
                        // button one entry point.
                        sendEmptyMessage(1);
                        break;
                    case 1:
                        // One client is created lazily and reused by both requests, each of which
                        // gets a 7000 ms timeout.
                        if (activity.httpClient == null)
                            activity.httpClient = new AsyncHttpClient();
                        activity.httpClient.setTimeout(7000);
                        RequestParams requestParams = new RequestParams();
                        requestParams.put("package", activity.packageName);
                        // The theme's package goes in the "package" query parameter; success
                        // passes the body as message 2's obj, any failure posts 3.
                        activity.httpClient.get(ServiceAddress.of(activity.getString(R.string.online_theme_detail_info_api)), requestParams, new AsyncHttpResponseHandler() {
                            @Override
                            public final void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                // The bytes are decoded with the platform default charset.
                                String response = new String(responseBody, 0, responseBody.length);
                                activity.handler.sendMessage(activity.handler.obtainMessage(2, response));
                            }

                            @Override
                            public final void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                activity.handler.sendEmptyMessage(3);
                            }
                        });
                        break;
                    case 2:
                        // The reply must be a JSON array of image URL strings, for example two
                        // strings yield two preview pages.
                        String jsonResponse = msg.obj.toString();
                        List<String> imgUrl = new ArrayList<>();
                        // An empty response, invalid JSON or an empty array posts message 3,
                        // which shows the failure layout.
                        if (null != jsonResponse && !"".equals(jsonResponse)) {
                            JSONArray jsonArray;
                            try {
                                jsonArray = new JSONArray(jsonResponse);
                                for (int i = 0; i < jsonArray.length(); i++)
                                    imgUrl.add(jsonArray.getString(i));
                                if (imgUrl.isEmpty())
                                    activity.handler.sendEmptyMessage(3);
                                else
                                    activity.showPreviews(imgUrl);
                            } catch (JSONException e) {

                                e.printStackTrace();
                                activity.handler.sendEmptyMessage(3);
                            }
                        } else
                            activity.handler.sendEmptyMessage(3);
                        break;
                    case 3:
                        // This is reached through onFailure of the preview request or an
                        // unusable preview response.
                        Toast.makeText(activity, R.string.net_unavailable, Toast.LENGTH_SHORT).show();
                        // The progress bar is replaced by the failure layout, whose click listener
                        // restarts loading.
                        activity.progressBar.setVisibility(View.GONE);
                        activity.loadFailLayout.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        if (activity.httpClient == null) {
                            activity.httpClient = new AsyncHttpClient();
                        }

                        // The related-themes request uses the same lazily created client and
                        // timeout as the preview request.
                        activity.httpClient.setTimeout(7000);
                        RequestParams requestParam = new RequestParams();
                        if (!TextUtils.isEmpty(activity.category))
                            requestParam.put("name", activity.category);
                        else requestParam.put("name","category2");
                        // Success passes the body as message 5's obj; failure posts 6, which falls
                        // to the default branch, so the grid stays empty.
                        activity.httpClient.get(ServiceAddress.of(activity.getString(R.string.online_theme_category_detail_info_api)), requestParam, new AsyncHttpResponseHandler() {
                            @Override
                            public final void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                String response = new String(responseBody, 0, responseBody.length);
                                activity.handler.sendMessage(activity.handler.obtainMessage(5, response));
                            }

                            @Override
                            public final void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                activity.handler.sendEmptyMessage(6);
                            }
                        });
                        break;
                    case 5:
                        // The reply must be a JSON object with a "themes" array; a missing key or
                        // invalid JSON is only logged and leaves the grid unchanged.
                        String category = msg.obj.toString();
                        ArrayList<OnlineThemeInfo> theme = new ArrayList<>();
                        try {
                            JSONObject jObject = new JSONObject(category);
                            JSONArray jArray = jObject.getJSONArray("themes");
                            // An empty "themes" array also leaves the adapter as it was.
                            if (jArray.length() != 0) {
                                com.google.gson.Gson gson = new com.google.gson.Gson();
                                // Gson parses the whole response a second time into
                                // OnlineThemeFromServer to get typed theme entries.
                                OnlineThemeFromServer result = (OnlineThemeFromServer) gson.fromJson(category, new com.google.gson.reflect.TypeToken<OnlineThemeFromServer>() {
                                }.getType());
                                // Skip installed themes and the one shown on this page
                                if ((null != result) && (null != result.themes))
                                    for (OnlineThemeInfo onlineThemeInfo : result.themes)
                                        if (!PromotionUtils.isPackageInstalled(activity.activity, onlineThemeInfo.package_name)
                                                && !TextUtils.equals(onlineThemeInfo.package_name, activity.packageName))
                                            theme.add(onlineThemeInfo);
                                // The filtered list replaces the adapter's content and
                                // notifyDataSetChanged redraws the grid with the new row count.
                                activity.adapter.themes.clear();
                                activity.adapter.themes.addAll(theme);
                                activity.adapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
