/*
 * Shows a theme's preview images in a swipeable pager and offers a button that opens a store
 * listing for the theme's package. onCreate wires the views in init, which queues
 * INIT_LOAD_DETAILS on a main-looper Handler; that message leads to fetchDetails, whose
 * asynchronous GET posts either DETAILS_FETCHED with the response body or NO_CONNECTION_ERROR back
 * to the same Handler. DETAILS_FETCHED flows through parseImageList into showImages, which builds
 * one ImageView per URL, attaches the pager adapter and indicator, and starts Glide loads. The
 * pageViews list is shared state: showImages fills it, the adapter reads it, and onDestroy clears
 * it along with queued messages.
 */
package com.brinefen.keyboard.app.theme;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import com.brinefen.keyboard.Util.AppIntents;
import com.brinefen.keyboard.Util.Utils;
import com.brinefen.keyboard.app.BaseActivity;
import com.brinefen.keyboard.views.pageindicator.CirclePageIndicator;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Registered through the page indicator as a page-change listener in showImages; the three
 * callbacks are empty, so this class takes no action of its own on page changes.
 */
public class ThemeDetailsActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * Message "what" values for MessageHandler; each loading stage advances by sending the next
     * code instead of calling the next method directly.
     */
    private static class MessageCodes {
        static final int INIT_LOAD_DETAILS = 0;

        static final int LOAD_DETAILS = 1;

        static final int DETAILS_FETCHED = 2;

        static final int NO_CONNECTION_ERROR = 3;
    }

    /**
     * Set in onDestroy and checked in showImages so no Glide loads start for an activity that has
     * already been torn down.
     */
    private boolean destroyed;
    private Handler handler;
    private Activity activity;

    private AsyncHttpClient httpClient;
    private String packageName;

    private LinearLayout contentLayout;
    private LinearLayout retryLayout;
    private ProgressBar progressBar;

    private ViewPager viewPager;
    private CirclePageIndicator pageIndicator;

    /**
     * Holds one view per image URL, in the same order as the JSON array; the pager adapter uses
     * this list as its only data source, so its size is the page count.
     */
    private List<View> pageViews = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131624297);

        // Bound to the looper of the thread running onCreate, the main thread, so every
        // handleMessage branch, including those posted from HTTP callbacks, touches views on that
        // thread.
        handler = new MessageHandler(Looper.myLooper());

        init();
    }


    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    protected void onDestroy() {
        destroyed = true;
        if (pageViews != null && !pageViews.isEmpty()) pageViews.clear();
        // Passing null removes every queued message and callback, so no stage already queued runs
        // after destruction.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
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


    public void init() {
        activity = this;

        Toolbar toolbar = (Toolbar) findViewById(com.applovin.mediation.adapters.facebook.R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(2131231501);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        // Used both as the "package" query parameter in fetchDetails and to build the store intent
        // on the download click.
        packageName = intent.getStringExtra("package_name");
        getSupportActionBar().setTitle(title);

        progressBar = (ProgressBar) findViewById(com.applovin.mediation.adapters.facebook.R.id.progressBar);
        contentLayout = (LinearLayout) findViewById(2131427595);
        retryLayout = (LinearLayout) findViewById(2131428099);
        LinearLayout downloadLayout = (LinearLayout) findViewById(2131427366);
        downloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a network a toast appears and the activity stays open; with one, the
                // store intent is launched and the activity finishes, unless launching throws, in
                // which case the stack trace is printed and the screen remains.
                if (Utils.isNetworkAvailable(activity)) {
                    try {
                        AppIntents.launchIntent(activity, AppIntents.buildMarketIntent(packageName, getString(2131952409)));
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(activity, 2131952354, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // INVISIBLE rather than GONE keeps the content's layout space reserved while the progress
        // bar shows; showImages makes it visible.
        contentLayout.setVisibility(View.INVISIBLE);

        retryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Restarts the whole chain from INIT_LOAD_DETAILS, the same entry point init uses,
                // after swapping the retry view for the progress bar.
                retryLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                handler.sendEmptyMessage(MessageCodes.INIT_LOAD_DETAILS);
            }
        });

        viewPager = (ViewPager) findViewById(2131428591);
        // Keeps up to three pages on each side of the current one attached, so neighbouring
        // previews stay built while swiping.
        viewPager.setOffscreenPageLimit(3);
        int pageMargin = (int) this.getResources().getDimension(2131166096);
        viewPager.setPageMargin(pageMargin);

        // Touches on the wrapper are forwarded to the pager so neighbouring pages can be swiped
        LinearLayout pagerWrapper = (LinearLayout) findViewById(2131428592);
        pagerWrapper.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return viewPager.dispatchTouchEvent(event);
            }
        });

        pageIndicator = (CirclePageIndicator) findViewById(2131427647);

        // Loading starts only after all views and listeners exist, because later handler stages
        // dereference progressBar, retryLayout, viewPager and pageIndicator.
        handler.sendEmptyMessage(MessageCodes.INIT_LOAD_DETAILS);
    }


    public void parseImageList(String imageListJSON) {
        List<String> imageUrlsList = new ArrayList<>();
        // Null or empty JSON returns without showing content or the retry view, so the progress
        // bar stays visible; malformed JSON shows the retry view.
        if (imageListJSON == null || "".equals(imageListJSON)) {
            return;
        }

        try {
            // Each element is read with getString, so a body like ["u1","u2"] yields the list [u1,
            // u2]; a JSON object or plain text instead throws JSONException and lands in the catch
            // below.
            JSONArray jsonArray = new JSONArray(imageListJSON);
            for (int i = 0; i < jsonArray.length(); i++) {
                String url = jsonArray.getString(i);
                imageUrlsList.add(url);
            }

            showImages(imageUrlsList);
        } catch (JSONException e) {
            e.printStackTrace();
            // Same visible end state as NO_CONNECTION_ERROR, but without its toast.
            progressBar.setVisibility(View.GONE);
            retryLayout.setVisibility(View.VISIBLE);
        }
    }


    public void showImages(List<String> imageUrlsList) {
        // An empty list shows the retry view and leaves the content hidden.
        if (imageUrlsList == null || imageUrlsList.isEmpty()) {
            handler.sendEmptyMessage(MessageCodes.NO_CONNECTION_ERROR);
            return;
        }

        View view;
        for (int i = 0; i < imageUrlsList.size(); i++) {
            // Each page starts with a fixed placeholder image that the Glide load below replaces;
            // width fills the parent and height wraps the image.
            view = new ImageView(activity);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            ((ImageView) view).setImageResource(2131232168);
            view.setLayoutParams(params);
            pageViews.add(view);
        }

        progressBar.setVisibility(View.GONE);

        contentLayout.setVisibility(View.VISIBLE);

        // The adapter reads pageViews, so it must be set after the loop above has filled the list;
        // two URLs give getCount() == 2.
        ImagePagerAdapter pagerAdapter = new ImagePagerAdapter();
        viewPager.setAdapter(pagerAdapter);

        pageIndicator.setViewPager(viewPager);
        pageIndicator.setOnPageChangeListener(this);

        for (int i = 0; i < imageUrlsList.size(); i++) {
            final View v = pageViews.get(i);
            // Index i pairs each URL with the view built at the same index above; loads are
            // skipped once the activity is finishing or destroyed.
            if (v instanceof ImageView && !isFinishing() && !destroyed) {
                Glide.with(this)
                     .load(imageUrlsList.get(i))
                     .into(new SimpleTarget<GlideDrawable>() {
                         @Override
                         public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> transition) {
                             ((ImageView) v).setImageDrawable(
                                     ThemeDetailsActivity.this.getResources()
                                                              .getDrawable(2131232008));
                             ((ImageView) v).setImageDrawable(resource);
                         }
                     });
            }
        }
    }


    /**
     * Runs each loading stage on the main looper; the INIT stage only forwards to LOAD_DETAILS, so
     * a retry and the first load enter through the same message.
     */
    private class MessageHandler extends Handler {

        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MessageCodes.INIT_LOAD_DETAILS: {
                    sendEmptyMessage(MessageCodes.LOAD_DETAILS);
                    break;
                }

                case MessageCodes.LOAD_DETAILS: {
                    fetchDetails();
                    break;
                }

                case MessageCodes.DETAILS_FETCHED: {
                    // msg.obj is the decoded response String placed there by fetchDetails, which
                    // sends DETAILS_FETCHED only for a non-empty body.
                    String images = msg.obj.toString();
                    parseImageList(images);
                    break;
                }

                // Reached on HTTP failure, on an empty response body and on an empty image list;
                // it hides the progress bar and shows the retry view, whose click starts over.
                case MessageCodes.NO_CONNECTION_ERROR: {
                    Toast.makeText(activity, 2131952354, Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                    retryLayout.setVisibility(View.VISIBLE);
                    break;
                }

            }
        }
    }


    /**
     * Called from the LOAD_DETAILS branch; the client is created once and reused across retries.
     */
    public void fetchDetails() {
        if (httpClient == null) {
            httpClient = new AsyncHttpClient();
        }
        // The value is in milliseconds; a request that times out ends in onFailure and so in the
        // retry state.
        httpClient.setTimeout(7000);

        RequestParams params = new RequestParams();
        params.put("package", packageName);
        // The request URL comes from a string resource, with the package name added as a query
        // parameter, for example ?package=<name>.
        httpClient.get(getString(2131952399), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // An empty body is handled like a failed request, so the retry view appears.
                if (response != null && response.length > 0) {
                    // The bytes are decoded with the platform default charset, which on Android is
                    // UTF-8.
                    String responseString = new String(response, 0, response.length);
                    handler.sendMessage(handler.obtainMessage(MessageCodes.DETAILS_FETCHED, responseString));
                } else {
                    handler.sendEmptyMessage(MessageCodes.NO_CONNECTION_ERROR);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // Every failure, whatever the status code or exception, leads to the same retry
                // state.
                handler.sendEmptyMessage(MessageCodes.NO_CONNECTION_ERROR);
            }
        });
    }


    /**
     * Serves the prebuilt views in pageViews directly; each page's key object is the view itself.
     */
    class ImagePagerAdapter extends PagerAdapter {
        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the view as its key, so identity comparison is enough to
            // match a page to its object.
            return view == o;
        }


        @Override
        public int getCount() {
            // Equals pageViews.size(), falling back to 0 when the list is null or empty.
            return pageViews != null && !pageViews.isEmpty() ? pageViews.size() : 0;
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the prebuilt view for this position instead of creating a new one; the pager
            // calls destroyItem when the page leaves its offscreen window.
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; it stays in pageViews so instantiateItem can add it again
            // later.
            container.removeView((View) object);
        }


        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE marks every existing page as stale after a data-set change, so the
            // pager rebuilds all of them.
            return POSITION_NONE;
        }
    }
}
