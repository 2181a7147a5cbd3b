/*
 * Shows a keyboard theme's preview images in a swipeable pager, with a download button that opens
 * the app market for the theme's package and, unless the user is ad-free, a native ad. onCreate
 * reads the title and package from the intent, records a push-message click when a body extra is
 * present, wires the views and starts loading by posting message 0 to MessageHandler. The handler
 * runs a small chain on the main looper: 0 posts 1, 1 sends an HTTP GET with the package name, the
 * response callbacks post 2 with the body or 3 on failure, 2 parses a JSON array of image URLs and
 * passes it to showImages, and 3 shows the retry layout. showImages fills imageViews, which
 * ThemePagerAdapter reads as its pages. onDestroy sets destroyed, clears that list, drops queued
 * messages and releases the ad objects.
 */
package com.android.inputmethod.latin.kkuirearch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.facebook.appevents.AppEventsLogger;
import com.brinefen.keyboard.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubNativeAd;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.RequestParameters;
import com.miriria.billing.BillingHelper;
import com.miriria.ads.CampaignUtils;
import com.miriria.promotion.util.PromotionUtils;
import com.miriria.widget.pageindicator.CirclePageIndicator;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.UTrack;
import com.umeng.message.entity.UMessage;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.miriria.promotion.util.ServiceAddress;

/**
 * The page-change callbacks below are empty; showImages registers this activity on the indicator.
 */
public class ThemeDetailsActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {
    /**
     * Read from the "package_name" extra; sent as the "package" query parameter and used to build
     * the market link.
     */
    String packageName;// 键盘包名
    /**
     * Created on the first message 1 and reused by every later retry.
     */
    AsyncHttpClient httpClient;
    ViewPager viewPager;// 键盘图片展示
    ProgressBar progressBar;// 网络请求进度
    LinearLayout loadFailLayout;// 加载失败提示
    LinearLayout adContainer;// 广告容器
    /**
     * The ad currently shown; a newly loaded ad destroys the previous one before it is stored
     * here.
     */
    NativeAd nativeAd;// MoPub Ad
    /**
     * A MessageHandler on the looper of the thread running onCreate; HTTP callbacks post to it
     * instead of touching views.
     */
    Handler handler;// 主线程Handler
    /**
     * Alias for this activity, used as the Context inside the anonymous listeners.
     */
    Activity activity;
    private LinearLayout bottomLayout;// 底部布局
    private CirclePageIndicator pageIndicator;// ViewPage指示器
    // 键盘预览
    List<View> imageViews = new ArrayList<>();
    /**
     * Set in onDestroy; showImages checks it, together with isFinishing, before starting any Glide
     * load.
     */
    private boolean destroyed;
    /**
     * Stays null when BillingHelper reports the user as ad-free, so onDestroy skips it.
     */
    private MoPubNative moPubNative;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theme_details_activity_layout);
        // Must exist before anything posts message 0, which the retry listener and the end of
        // onCreate both do.
        handler = new MessageHandler(Looper.myLooper());
        activity = this;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Missing extras give null here; the title is then passed to setTitle as null, and the
        // package to the request as null.
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        packageName = intent.getStringExtra("package_name");
        String extras = intent.getStringExtra("body");
        // The "body" extra carries a push message as JSON; its click is tracked, and malformed
        // JSON is only printed.
        if (!TextUtils.isEmpty(extras)){
            try {
                JSONObject jsonObject = new JSONObject(extras);
                UMessage msg = new UMessage(jsonObject);
                UTrack.getInstance(this).trackMsgClick(msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        getSupportActionBar().setTitle(title);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
        loadFailLayout = (LinearLayout) findViewById(R.id.loadResFail);
        LinearLayout downloadRele = (LinearLayout) findViewById(R.id.Relative_theme_detail_download);
        downloadRele.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network only a toast appears; otherwise the market opens and the
                // activity finishes. If opening throws, the exception is printed and the activity
                // stays.
                if (PromotionUtils.isNetworkAvailable(activity)) {
                    try {
                        CampaignUtils.openMarket(activity,
                                CampaignUtils.buildMarketLink(packageName, getString(R.string.online_theme_utm_campaign)));
                        ThemeDetailsActivity.this.finish();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(activity, R.string.net_unavailable, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Kept hidden until showImages receives at least one URL.
        bottomLayout.setVisibility(View.INVISIBLE);

        // Retry hides the failure layout, shows progress and restarts at message 0, which issues a
        // new request.
        loadFailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadFailLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                handler.sendEmptyMessage(0);
            }
        });
        viewPager = (ViewPager) findViewById(R.id.theme_detail_view_pager);
        // Keeps up to three pages on each side of the current one attached.
        viewPager.setOffscreenPageLimit(3);
        int margin = (int) getResources().getDimension(R.dimen.theme_detail_view_page_item_margin);
        viewPager.setPageMargin(margin);
        LinearLayout layout = (LinearLayout) findViewById(R.id.theme_detail_view_pager_container);
        // Touches on the surrounding container are forwarded to the pager, so swipes on the
        // margins around the pages also scroll.
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return viewPager.dispatchTouchEvent(motionEvent);
            }
        });
        // 初始化指示器
        pageIndicator = (CirclePageIndicator) findViewById(R.id.circle_page_indicator);
        // Starts the first load; the views it touches were looked up above.
        handler.sendEmptyMessage(0);
        // 广告
        adContainer = (LinearLayout) findViewById(R.id.ad_container);
        // The ad request is only built and sent for users who are not ad-free.
        if (!BillingHelper.isAdFree(this)) {
            moPubNative = new MoPubNativeAd.Builder().withActivity(this)
                    .withAdId(getResources().getString(R.string.theme_detail_mopub_native_ad_id))
                    .withExtra("adChoicesPlacement", 0)
                    .nativeRender(R.layout.theme_detail_native_ads,
                            0,
                            R.id.ad_icon,
                            R.id.ad_title,
                            R.id.ad_desc,
                            0,
                            R.id.ad_choice)
                    .networkListener(new MoPubNative.MoPubNativeNetworkListener() {
                        @Override
                        public void onNativeLoad(NativeAd nativeAd) {
                            // A reload replaces the previous ad; destroying it first keeps a
                            // single live NativeAd.
                            if (ThemeDetailsActivity.this.nativeAd != null) {
                                ThemeDetailsActivity.this.nativeAd.destroy();
                                ThemeDetailsActivity.this.nativeAd = null;
                            }
                            ThemeDetailsActivity.this.nativeAd = nativeAd;
                            final View nativeAdView = nativeAd.createAdView(activity, null);
                            nativeAd.renderAdView(nativeAdView);
                            nativeAd.prepare(nativeAdView);
                            adContainer.removeAllViews();
                            adContainer.addView(nativeAdView);
                            // If the images are not listed yet, the container stays gone;
                            // showImages later shows it because the container then has a child.
                            if (imageViews.size() > 0) {
                                adContainer.setVisibility(View.VISIBLE);
                            } else {
                                adContainer.setVisibility(View.GONE);
                            }
                            // Closing only hides the container; the ad object is kept until
                            // onDestroy.
                            nativeAdView.findViewById(R.id.ad_close).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    adContainer.setVisibility(View.GONE);
                                }
                            });
                        }

                        @Override
                        public void onNativeFail(NativeErrorCode errorCode) {
                            // On failure any old ad view is removed, so showImages finds no child
                            // and keeps the container gone.
                            adContainer.removeAllViews();
                            adContainer.setVisibility(View.GONE);
                        }
                    })
                    .build();
            RequestParameters requestParameters = new RequestParameters.Builder().build();
            if (moPubNative!=null)
                moPubNative.makeRequest(requestParameters);
        }
    }

    /**
     * Runs on the handler thread from message 2, with the URLs in server order.
     */
    public final void showImages(List<String> datas) {
        // With an empty list the retry layout is shown, the bottom bar stays invisible and no
        // adapter is set.
        if (datas.isEmpty()) {
            // Message 3 shows a toast and the retry layout.
            handler.sendEmptyMessage(3);
            return;
        }

        // The first pass gives every URL a placeholder page, so the adapter has its full count at
        // once; three URLs give three pages showing load_theme_default.
        for (int i = 0; i < datas.size(); i++) {
            ImageView imageView = new ImageView(activity);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            imageView.setImageResource(R.drawable.load_theme_default);
            imageView.setLayoutParams(layoutParams);
            imageViews.add(imageView);
        }
        progressBar.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.VISIBLE);
        // The adapter is set only after imageViews is filled, because getCount reads its size.
        ThemePagerAdapter pagerAdapter = new ThemePagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        // 设置滑动监听
        pageIndicator.setViewPager(viewPager);
        pageIndicator.setOnPageChangeListener(this);
        // Mirrors the ad listener: the ad is shown only when one has already been rendered into
        // the container.
        if (!BillingHelper.isAdFree(this) && adContainer.getChildCount() > 0) {
            adContainer.setVisibility(View.VISIBLE);
        } else {
            adContainer.setVisibility(View.GONE);
        }
        // The second pass starts one Glide request per URL, tied to this activity's lifecycle,
        // writing into the matching page.
        for (int i = 0; i < datas.size(); i++) {
            final View imageView = imageViews.get(i);
            // 在相应Item加载相应的图片
            if (imageView instanceof ImageView) {
                // No request is started once the activity is finishing or destroyed.
                if (!isFinishing() && !destroyed) {
                    Glide.with(this)
                            .load(datas.get(i))
                            .into(new SimpleTarget<GlideDrawable>() {
                                @Override
                                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                    ((ImageView) imageView).setImageDrawable(
                                            getResources().getDrawable(R.drawable.image_loaded_by_default));
                                    ((ImageView) imageView).setImageDrawable(resource);
                                }
                            });
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page timing and session analytics; each call here is paired with one in onPause.
        MobclickAgent.onPageStart("ThemeDetail");
        MobclickAgent.onResume(this);
        AppEventsLogger.activateApp(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ThemeDetail");
        MobclickAgent.onPause(this);
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Set first so a showImages call arriving late starts no new image loads.
        destroyed = true;
        //回收图片资源
        if (imageViews != null && !imageViews.isEmpty()) {
            imageViews.clear();
        }
        // Both ad objects are destroyed and nulled so no callback keeps using them.
        if (moPubNative!=null){
            moPubNative.destroy();
            moPubNative = null;
        }
        if (nativeAd!=null){
            nativeAd.destroy();
            nativeAd = null;
        }
        // Drops every queued message, e.g. a pending 2 or 3, before the views go away.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * 请求并解析主题图片信息的Handler
     */
    final class MessageHandler extends Handler {

        public MessageHandler(Looper loop) {
            super(loop);
        }

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message codes: 0 starts, 1 requests, 2 parses the body in msg.obj, 3 shows the
            // failure state.
            switch (msg.what) {
                case 0:// 获取键盘图片资源
                    sendEmptyMessage(1);
                    break;
                case 1:// 开始请求图片
                    if (httpClient == null) {
                        httpClient = new AsyncHttpClient();
                    }
                    // A 7000 ms timeout, applied again on every request.
                    httpClient.setTimeout(7000);
                    RequestParams params = new RequestParams();
                    // The server looks up the images by package name; the URL comes from
                    // ServiceAddress and a string resource.
                    params.put("package", packageName);
                    httpClient.get(ServiceAddress.of(activity.getString(
                                    R.string.online_theme_detail_info_api)),
                            params, new AsyncHttpResponseHandler() {

                                @Override
                                public final void onSuccess(int i, Header[] headers, byte[] bytes) {
                                    // Response callbacks post back through the handler rather than
                                    // touching views here. The body is decoded with the platform
                                    // default charset.
                                    handler.sendMessage(
                                            handler.obtainMessage(2,
                                                    new String(bytes, 0, bytes.length)));
                                }

                                @Override
                                public final void onFailure(int i, Header[] headers, byte[] bytes,
                                        Throwable throwable) {
                                    // Any HTTP failure, including a timeout, ends in message 3.
                                    handler.sendEmptyMessage(3);
                                }
                            });
                    break;
                case 2:// 解析图片资源
                    // msg.obj is the String that onSuccess built from the response bytes.
                    String str = msg.obj.toString();
                    List<String> list = new ArrayList<>();
                    // An empty body, JSON that fails to parse below or an empty array shows the
                    // retry layout.
                    if (str == null || "".equals(str)) {
                        sendEmptyMessage(3);
                        return;
                    }
                    try {
                        // The body must be a top-level array of strings; ["a","b"] gives two URLs
                        // and two pages, while [] reaches showImages, which posts 3.
                        JSONArray jsonArray = new JSONArray(str);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            list.add(jsonArray.getString(i));
                        }
                        showImages(list);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A parse error shows the retry layout without the toast that message 3
                        // adds.
                        progressBar.setVisibility(View.GONE);
                        loadFailLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                case 3:
                    // The same toast appears for a failed request, an empty body and an empty URL
                    // list.
                    Toast.makeText(activity, R.string.net_unavailable, Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                    loadFailLayout.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * ViewPage适配器
     */
    final class ThemePagerAdapter extends PagerAdapter {

        @Override
        public final int getCount() {
            // Returns the list size, or 0 when the list is null or empty, so an unfilled list
            // gives no pages.
            return imageViews == null || imageViews.isEmpty() ? 0 : imageViews.size();
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // The page view itself is added and returned as the key, which isViewFromObject
            // compares by identity.
            container.addView(imageViews.get(position));
            return imageViews.get(position);
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            // Called when a page leaves the offscreen limit; the view stays in imageViews and is
            // added again when needed.
            container.removeView((View) object);
        }

        @Override
        public final int getItemPosition(Object object) {
            // Reporting every item as changed makes notifyDataSetChanged rebuild all pages.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public final boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

}
