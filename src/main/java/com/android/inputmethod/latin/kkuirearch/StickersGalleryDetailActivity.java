/*
 * Shows one sticker package's detail page: title, download count, top and bottom preview images,
 * and a button that downloads the package or shares it once installed. Details come from the
 * launch intent; when the intent is marked as a push, only title and package arrive and the rest
 * comes from a network list fetched through ActivityHandler. onCreate reads the extras, binds the
 * views and calls updateInstallState, which keeps the installed field and the button in step;
 * handlePushIntent then records the push click and starts the fetch. A receiver re-checks the
 * install state when a broadcast names this package, and onNewIntent reuses the same screen for a
 * new intent.
 */
package com.android.inputmethod.latin.kkuirearch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brinefen.keyboard.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.android.inputmethod.latin.kkuirearch.views.invite.FacebookInviteHelper;
import com.android.inputmethod.latin.kkuirearch.views.invite.GoogleInviteSender;
import com.miriria.ads.CampaignUtils;
import com.miriria.promotion.entity.StickerInfo;
import com.miriria.promotion.entity.StickerList;
import com.miriria.promotion.util.PromotionUtils;
import com.umeng.message.UTrack;
import com.umeng.message.entity.UMessage;

import emoji.keyboard.emoticonkeyboard.sticker.StickerPackageChecker;
import emoji.keyboard.emoticonkeyboard.extras.EventTracker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import com.miriria.promotion.util.ServiceAddress;

/**
 * 贴纸详情
 */
public class StickersGalleryDetailActivity extends AppCompatActivity implements View
        .OnClickListener {

    private static final String TAG = StickersGalleryDetailActivity.class.getSimpleName();

    private String title;
    private String url;
    private String packageName;
    /**
     * Shown as given; it is a string, so no parsing or formatting is applied.
     */
    private String downloadCount;
    private TextView titleView;
    private TextView downloadsView;

    private ImageView topImage;
    private ImageView bottomImage;
    private String topImageUrl;
    private String bottomImageUrl;

    private RelativeLayout downloadLayout;
    private TextView downloadText;
    private ImageView downloadIcon;
    private Button facebookInviteButton;
    private Button googleInviteButton;

    /**
     * Decides share versus download in onClick, and local versus remote preview images in
     * onCreate. updateInstallState keeps it in step with the button.
     */
    private boolean installed;
    /**
     * True when opened from a sticker push. Then the intent carries only title and package name,
     * and the install state and details are computed or fetched instead.
     */
    private boolean fromPush;
    /**
     * Tag passed to the campaign URL builder on download. It is null if the intent lacks it.
     */
    private String fromWhere;

    /**
     * Created on the first fetch and reused by later fetches, for example after onNewIntent.
     */
    AsyncHttpClient httpClient;

    /**
     * REQUEST_STICKERS starts the fetch. The HTTP callbacks post FAILED, or SUCCESS with the body
     * in obj, back to the same handler.
     */
    private static final int MSG_REQUEST_STICKERS = 0;
    private static final int MSG_REQUEST_FAILED = 1;
    private static final int MSG_REQUEST_SUCCESS = 2;

    /**
     * Created during construction on the main thread, so it runs on the main looper, and the fetch
     * results touch views from there.
     */
    final ActivityHandler handler = new ActivityHandler(this);

    /**
     * Result of the last successful fetch: the top list first, then the regular list. It is
     * cleared and refilled on each success.
     */
    private List<StickerInfo> stickers = new ArrayList<>();

    private FacebookInviteHelper facebookInvite;
    private GoogleInviteSender googleInvite;

    /**
     * Registered in onCreate and unregistered in onDestroy. A broadcast with no package extra, or
     * one naming a different package, is ignored.
     */
    private BroadcastReceiver stickerChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Log.d(TAG, action);
            if ("action_sticker_changed".equals(action)) {
                String pkg = intent.getStringExtra(getString(R.string.sticker_pkg));
                if (!TextUtils.isEmpty(pkg)) {
                    Log.d(TAG, pkg);
                    // packageName is null when the intent lacked the extra, so it is checked
                    // before equals.
                    if (packageName != null && packageName.equals(pkg)) {
                        updateInstallState(PromotionUtils.isPackageInstalled(context, pkg));
                    }
                }
            }
        }
    };
    /**
     * Set first in onDestroy so that fetch results arriving late skip the Glide loads and view
     * updates.
     */
    private boolean destroyed;


    /**
     * Static and holding only a weak reference, so queued messages don't keep a closed activity
     * alive. Each message first checks that the activity still exists.
     */
    final static class ActivityHandler extends Handler {
        WeakReference<StickersGalleryDetailActivity> activityRef;

        public ActivityHandler(StickersGalleryDetailActivity activity) {
            activityRef = new WeakReference<>(activity);
        }


        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            final StickersGalleryDetailActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case MSG_REQUEST_STICKERS:
                    if (activity.httpClient == null) {
                        activity.httpClient = new AsyncHttpClient();
                    }
                    // 7000 ms timeout for the list request. The callbacks only post messages;
                    // parsing happens later in the SUCCESS case.
                    activity.httpClient.setTimeout(7000);
                    activity.httpClient.get(ServiceAddress.of("http://stickers.example:7080/sticker_1650/sticker.php"), new
                            AsyncHttpResponseHandler() {
                        @Override
                        public final void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            Message netMsg = activity.handler.obtainMessage();
                            netMsg.what = StickersGalleryDetailActivity.MSG_REQUEST_SUCCESS;
                            // The body is decoded with the platform default charset before JSON
                            // parsing.
                            netMsg.obj = new String(responseBody);
                            activity.handler.sendMessage(netMsg);
                        }

                        @Override
                        public final void onFailure(int statusCode, Header[] headers, byte[]
                                responseBody, Throwable error) {
                            Message netMsg = activity.handler.obtainMessage();
                            netMsg.what = StickersGalleryDetailActivity.MSG_REQUEST_FAILED;
                            activity.handler.sendMessage(netMsg);
                        }
                    });
                    break;
                case MSG_REQUEST_FAILED:
                    break;
                case MSG_REQUEST_SUCCESS:
                    String response = msg.obj.toString();
                    StickerList data = null;
                    // A malformed body is logged and leaves data null, so nothing on screen
                    // changes.
                    try {
                        data = new Gson().fromJson(response, new
                                TypeToken<StickerList>() {
                                }.getType());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (data != null) {
                        List<StickerInfo> topStickerList = data.getTop_sticker_list();
                        List<StickerInfo> stickerList = data.getSticker_list();
                        // Top entries are added first and the loop below stops at the first match.
                        // So when a package is in both lists, the top entry's details win.
                        activity.stickers.clear();
                        if (topStickerList != null && !topStickerList.isEmpty()) {
                            activity.stickers.addAll(topStickerList);
                        }
                        if (stickerList != null && !stickerList.isEmpty()) {
                            activity.stickers.addAll(stickerList);
                        }
                        if (!activity.stickers.isEmpty()) {
                            for (StickerInfo sticker : activity.stickers) {
                                // Only the first sticker whose package equals this page's is
                                // applied. With no match, the title from the intent stays and a
                                // push-opened page keeps empty images.
                                if (!TextUtils.isEmpty(activity.packageName) && activity
                                        .packageName.equals(sticker.getPackage_name())
                                        && !activity.isFinishing() && !activity.destroyed) {
                                    activity.titleView.setText(sticker.getTitle());
                                    activity.downloadsView.setText(sticker.getDownloads());
                                    Glide.with(activity).load(Uri.parse(sticker
                                    .getTop_img_url())).placeholder(R.drawable.image_loaded_by_default).error(R.drawable
                                            .image_loaded_by_default).into(activity.topImage);
                                    Glide.with(activity).load(Uri.parse(sticker
                                    .getBottom_img_url())).into(activity.bottomImage);
                                    activity.url = sticker.getPlay_url();
                                    break;
                                }
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * invite type, for StickersGalleryDetailActivity
     */
    enum Invite {
        APP_INVITE_TYPE_GOOGLE, APP_INVITE_TYPE_FACEBOOK
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stickers_gallery_detail);

        Intent param = getIntent();
        // Without an intent every field keeps its default: not installed, not from push, and no
        // texts or image URLs.
        if (param != null) {
            title = param.getStringExtra("title");
            packageName = param.getStringExtra("package_name");
            fromWhere = param.getStringExtra("fromWhere");
            fromPush = param.getBooleanExtra("from_sticker_push", false);
            // Push intents skip these extras. The install state comes from handlePushIntent and
            // the rest from the fetch.
            if (!fromPush) {
                installed = param.getBooleanExtra("isInstalled", false);
                downloadCount = param.getStringExtra("downloads");
                url = param.getStringExtra("url");
                topImageUrl = param.getStringExtra("top_img_url");
                bottomImageUrl = param.getStringExtra("bottom_img_url");
            }
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(title);
        downloadsView = (TextView) findViewById(R.id.downloads);
        downloadsView.setText(downloadCount);
        topImage = (ImageView) findViewById(R.id.top_img);
        // Installed packages show previews taken from the package itself through
        // StickerPackageChecker. Others load the remote URLs with Glide, and only the top image
        // gets a placeholder and error image.
        if (installed) {
            loadPreview(topImage, "preview_top");
        } else if (!TextUtils.isEmpty(topImageUrl) && !isFinishing() && !destroyed) {
            Glide.with(this).load(Uri.parse(topImageUrl)).placeholder(R.drawable
                    .image_loaded_by_default).error(R.drawable.image_loaded_by_default).into(topImage);
        }
        bottomImage = (ImageView) findViewById(R.id.bottom_img);
        if (installed) {
            loadPreview(bottomImage, "preview_bottom");
        } else if (!TextUtils.isEmpty(bottomImageUrl) && !isFinishing() && !destroyed) {
            Glide.with(this).load(Uri.parse(bottomImageUrl)).into(bottomImage);
        }
        downloadLayout = (RelativeLayout) findViewById(R.id.Relative_sticker_detail_download);

        downloadText = (TextView) findViewById(R.id.tv_sticker_detail_download);
        downloadIcon = (ImageView) findViewById(R.id.iv_sticker_detail_download);
        facebookInviteButton = (Button) findViewById(R.id.facebook_invite);
        googleInviteButton = (Button) findViewById(R.id.google_invite);


        // Must run after the download and invite views are bound, because updateInstallState
        // writes to all four.
        updateInstallState(installed);

        facebookInvite = new FacebookInviteHelper(this);
        googleInvite = new GoogleInviteSender(this);

        downloadLayout.setOnClickListener(this);
        facebookInviteButton.setOnClickListener(this);
        googleInviteButton.setOnClickListener(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("action_sticker_changed");
        // The matching unregisterReceiver is in onDestroy; the receiver reacts only to broadcasts
        // that name this package.
        registerReceiver(stickerChangedReceiver, filter);

        // Runs last, so a push intent's install check and fetch find the views already set up.
        handlePushIntent();
    }

    /**
     * position names which preview to pull from the installed package; onCreate passes
     * "preview_top" or "preview_bottom".
     */
    private void loadPreview(ImageView imageView, String position) {
        Drawable preview = StickerPackageChecker.getPreviewDrawable(this, packageName, position);
        imageView.setImageDrawable(preview);
    }

    /**
     * Called from onCreate and onNewIntent. It reads getIntent(), so onNewIntent must call
     * setIntent before calling it.
     */
    private void handlePushIntent() {
        String pushMessage = getIntent().getStringExtra("body");
        // The body extra holds the push message JSON. A parse error is only logged, and the
        // install check below still runs.
        if (!TextUtils.isEmpty(pushMessage)) {
            try {
                UMessage message = new UMessage(new JSONObject(pushMessage));
                UTrack.getInstance(this).trackMsgClick(message);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (fromPush) {
            // An empty package name counts as not installed without asking the package manager.
            installed = !TextUtils.isEmpty(packageName)
                    && PromotionUtils.isPackageInstalled(this, packageName);
            updateInstallState(installed);

            // Posted rather than run directly, so the request starts after this call and onCreate
            // return.
            handler.sendEmptyMessage(MSG_REQUEST_STICKERS);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_stickers_gallery_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Installed packages are shared as text; others are sent to the campaign URL to download.
        switch (v.getId()) {
            case R.id.Relative_sticker_detail_download:
                if (installed) {
                    shareSticker(packageName);
                } else {
                    downloadSticker(packageName, fromWhere);
                }
                break;
            case R.id.facebook_invite:
                invite(Invite.APP_INVITE_TYPE_FACEBOOK);
                EventTracker.logEvent(this, "sticker_facebook_invite");
                break;
            case R.id.google_invite:
                invite(Invite.APP_INVITE_TYPE_GOOGLE);
                EventTracker.logEvent(this, "sticker_google_invite");
                break;
        }
    }

    private void shareSticker(String packageName) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        // The share text is a string resource formatted with the package name as its argument.
        share.putExtra(Intent.EXTRA_TEXT, getString(R.string
                .action_sticker_share_text, packageName));
        startActivity(Intent.createChooser(share, getString(R.string.action_share)));
    }

    private void downloadSticker(String packageName, String fromWhere) {
        // Needs both a network and a package name. If either is missing, the same
        // network-unavailable toast is shown.
        if (PromotionUtils.isNetworkAvailable(this) && !TextUtils.isEmpty(packageName)) {
            String campaignUrl = CampaignUtils.buildCampaignUrl(packageName, fromWhere);
            CampaignUtils.openUrl(this, campaignUrl);
        } else {
            Toast.makeText(this, R.string.net_unavailable, Toast.LENGTH_SHORT).show();
        }
    }


    private void invite(Invite inviteType) {
        switch (inviteType) {
            case APP_INVITE_TYPE_FACEBOOK:
                facebookInvite.showInvite();
                break;
            case APP_INVITE_TYPE_GOOGLE:
                // The Google invite goes out only when Play Services reports SUCCESS; any other
                // code makes the tap do nothing.
                final int googlePlayCode = GooglePlayServicesUtil
                        .isGooglePlayServicesAvailable(this);
                if (googlePlayCode == ConnectionResult.SUCCESS) {
                    googleInvite.sendInvitation();
                }
                break;
        }
    }

    /**
     * Sets the button to share with the icon hidden, or to download with the icon shown, and hides
     * both invite buttons when not installed. It then stores the state in installed, so onClick
     * picks the matching action.
     */
    private void updateInstallState(boolean install) {
        if (install) {
            downloadText.setText(R.string.stickers_share);
            downloadIcon.setVisibility(View.GONE);
            if ("com.brinefen.keyboard".equalsIgnoreCase("com.brinefen.keyboard")
                    || "com.emojifamily.emoji.keyboard".equalsIgnoreCase("com.brinefen.keyboard")) {
                facebookInviteButton.setVisibility(View.GONE);
                googleInviteButton.setVisibility(View.GONE);
            } else {
                if (PromotionUtils.isPackageInstalled(this, "com.facebook.katana")) {
                    facebookInviteButton.setVisibility(View.VISIBLE);
                } else {
                    facebookInviteButton.setVisibility(View.GONE);
                }
                googleInviteButton.setVisibility(View.VISIBLE);
            }
        } else {
            downloadText.setText(R.string.stickers_download);
            downloadIcon.setVisibility(View.VISIBLE);
            facebookInviteButton.setVisibility(View.GONE);
            googleInviteButton.setVisibility(View.GONE);
        }
        installed = install;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Set before the teardown, so handler work that still runs sees the activity as gone.
        destroyed = true;
        super.onDestroy();
        unregisterReceiver(stickerChangedReceiver);
        // Drops fetch messages still queued so they don't run after destruction.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes first so that handlePushIntent reads the new extras. Only the title,
        // package name and push flag are refreshed; download count, images and fromWhere keep
        // their earlier values.
        setIntent(intent);
        fromPush = intent.getBooleanExtra("from_sticker_push", false);
        title = intent.getStringExtra("title");
        packageName = intent.getStringExtra("package_name");
        titleView.setText(title);
        handlePushIntent();
    }
}
