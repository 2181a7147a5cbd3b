/*
 * Shows a detail screen for one sticker pack, named by the package passed in the launching intent,
 * with a title and a top and bottom image. When the intent marks the pack as installed, both
 * images are previews from StickerHelper for that package; otherwise they are loaded with Glide
 * from the intent's image URLs. A receiver registered in onCreate and unregistered in onDestroy
 * updates the installed flag when a sticker-changed broadcast names this package. fetchStickers
 * downloads a sticker list and passes the body through WeakActivityHandler to parseStickers, which
 * merges the two lists and shows the entry for this package.
 */
package com.brinefen.keyboard.app.sticker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;

import com.applovin.mediation.adapters.facebook.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brinefen.keyboard.Util.StickerHelper;
import com.brinefen.keyboard.Util.Utils;
import com.brinefen.keyboard.app.BaseActivity;
import com.brinefen.keyboard.entity.StickerInfo;
import com.brinefen.keyboard.entity.StickerList;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class StickersGalleryDetailActivity extends BaseActivity implements View.OnClickListener {
  private static final String TAG = StickersGalleryDetailActivity.class.getSimpleName();
  /**
   * Read from the intent only when the launch is not from a sticker push, so a push launch leaves
   * it false and takes the URL branch in initView.
   */
  private boolean installed;
  private String topImgUrl;
  private AsyncHttpClient httpClient;
  private String packageName;
  private String stickerTitle;
  private String bottomImgUrl;
  /**
   * Holds the activity weakly so that queued messages do not keep a finished screen alive;
   * onDestroy also empties its queue.
   */
  private final WeakActivityHandler handler = new WeakActivityHandler(this);
  /**
   * Rebuilt on each successful parse, with top-list entries first, so a match there wins over one
   * in the regular list.
   */
  private final List<StickerInfo> stickers = new ArrayList<>();
  private boolean fromStickerPush;
  /**
   * Set at the very start of onDestroy so that Glide loads are skipped once teardown has begun.
   */
  private boolean destroyed;

  private ImageView topImage;
  private ImageView bottomImage;
  private TextView titleView;
  /**
   * Acts only on a broadcast whose package extra equals this screen's package, and it only updates
   * the installed flag without reloading the images.
   */
  private BroadcastReceiver stickerChangedReceiver = new BroadcastReceiver() {
    @Override public void onReceive(Context context, Intent intent) {
      final String action = intent.getAction();
      Log.d(TAG, action);
      if ("action_sticker_changed".equals(action)) {
        // A broadcast with no such extra, such as the one the sort screen sends, yields an empty
        // name and is ignored.
        String pName = intent.getStringExtra(getString(2131952945));
        if (!TextUtils.isEmpty(pName)) {
          Log.d(TAG, pName);
          if (packageName != null && packageName.equals(pName)) {
            setInstalled(Utils.isPackageInstalled(context, pName));
          }
        }
      }
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(2131623977);
    // Must run before initView, which reads the title, installed flag and image URLs that this
    // step stores.
    readIntentExtras();
    initView();
    prepare();
    registerStickerReceiver();
    refresh();
  }

  /**
   * With a null intent every field keeps its default; a push launch keeps only the title, package
   * name and push flag.
   */
  private void readIntentExtras() {
    Intent intent = getIntent();
    if (intent != null) {
      stickerTitle = intent.getStringExtra("title");
      packageName = intent.getStringExtra("package_name");
      intent.getStringExtra("fromWhere");
      fromStickerPush = intent.getBooleanExtra("from_sticker_push", false);
      if (!fromStickerPush) {
        installed = intent.getBooleanExtra("isInstalled", false);
        intent.getStringExtra("url");
        topImgUrl = intent.getStringExtra("top_img_url");
        bottomImgUrl = intent.getStringExtra("bottom_img_url");
      }
    }
  }

  private void prepare() {

  }

  /**
   * The preview name comes from an intent extra and is resolved within this screen's package.
   */
  private void loadPreview(ImageView view, String preview) {
    view.setImageDrawable(StickerHelper.getPreviewDrawable(this, packageName, preview));
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(2131689483, menu);
    return true;
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
  }


  private void initView() {
    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    toolbar.setNavigationIcon(2131231501);
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        finish();
      }
    });
    titleView = findViewById(androidx.media.R.id.title);
    titleView.setText(stickerTitle);
    topImage = findViewById(R.id.top_image);
    // Installed packs use packaged previews, others use remote URLs; an empty URL leaves the image
    // view unchanged.
    if (installed) {
      final String topPreview = getIntent().getStringExtra("top_preview");
      loadPreview(topImage, topPreview);
    } else {
      if (!TextUtils.isEmpty(topImgUrl)) {
        if (!isFinishing() && !destroyed) {
          DrawableTypeRequest<Uri> request = Glide.with(this).load(Uri.parse(topImgUrl));
          // Both the placeholder and the error image use the same drawable, so a failed load looks
          // like one still in progress.
          request.placeholder(2131232008);
          request.error(2131232008);
          request.into(topImage);

        }
      }
    }

    bottomImage = findViewById(R.id.bottom_image);
    if (installed) {
      final String bottomPreview = getIntent().getStringExtra("bottom_preview");
      loadPreview(bottomImage, bottomPreview);
    } else {
      if (!TextUtils.isEmpty(bottomImgUrl)) {
        if (!isFinishing() && !destroyed) {
          Glide.with(this).load(Uri.parse(bottomImgUrl)).into(bottomImage);
        }
      }
    }

    // Only stores the flag; nothing on screen changes with it.
    setInstalled(installed);
  }

  private void setInstalled(boolean installed) {
    this.installed = installed;
  }

  private void registerStickerReceiver() {
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("action_sticker_changed");
    registerReceiver(stickerChangedReceiver, intentFilter);
  }

  @Override
  public void onClick(View v) {
    v.getId();
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    return super.onOptionsItemSelected(item);
  }

  private void refresh() {

  }

  @Override protected void onDestroy() {
    // Set before teardown so that any later Glide branch sees the screen as gone; removing all
    // messages afterwards stops a late parse from touching the views.
    destroyed = true;
    super.onDestroy();
    unregisterReceiver(stickerChangedReceiver);
    handler.removeCallbacksAndMessages(null);
  }


  /**
   * What 0 starts a download and what 2 parses the string in obj; any other code does nothing, and
   * nothing runs once the activity has been collected.
   */
  private static class WeakActivityHandler extends Handler {
    WeakReference<StickersGalleryDetailActivity> activityRef;

    public WeakActivityHandler(StickersGalleryDetailActivity activity) {
      activityRef = new WeakReference<>(activity);
    }

    @Override public void handleMessage(Message msg) {
      super.handleMessage(msg);
      StickersGalleryDetailActivity activity = activityRef.get();
      if (activity != null) {
        switch (msg.what) {
          case 0:
            activity.fetchStickers();
            break;
          case 2:
            activity.parseStickers(msg.obj.toString());
            break;
        }
      }
    }
  }

  @Override protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    setIntent(intent);
    // Only the push flag is refreshed from the new intent; title, package and image fields keep
    // their values from the first launch.
    fromStickerPush = intent.getBooleanExtra("from_sticker_push", false);
    refresh();
  }

  /**
   * Reuses one client and sets a 7-second timeout (7 * 1000 ms) on each call; the response is sent
   * through the handler so that parsing and view updates run on the handler's thread.
   */
  public void fetchStickers() {
    if (httpClient == null) {
      httpClient = new AsyncHttpClient();
    }
    httpClient.setTimeout(7 * 1000);
    String url = getResources().getString(2131952942);
    httpClient.get(url, new AsyncHttpResponseHandler() {
      @Override public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        // An empty or missing body sends no message, so the screen keeps what it already shows.
        if (responseBody != null && responseBody.length > 0) {
          Message message = handler.obtainMessage();
          message.what = 2;
          // Decodes the bytes with the platform default charset.
          message.obj = new String(responseBody);
          handler.sendMessage(message);
        }
      }

      @Override
      public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        Message message = handler.obtainMessage();
        message.what = 1;
        handler.sendMessage(message);
      }
    });

  }

  /**
   * Malformed JSON is caught and leaves stickerList null, which keeps the previous list untouched.
   * Otherwise, for example, 2 top entries and 3 regular ones give 5 entries in that order.
   */
  private void parseStickers(String response) {
    StickerList stickerList = null;
    try {
      stickerList = new Gson().fromJson(response, new TypeToken<StickerList>() {}.getType());
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (stickerList != null) {
      final List<StickerInfo> topStickerList = stickerList.getTop_sticker_list();
      final List<StickerInfo> stickerList1 = stickerList.getSticker_list();

      stickers.clear();
      if (topStickerList != null && !topStickerList.isEmpty()) {
        stickers.addAll(topStickerList);
      }

      if (stickerList1 != null && !stickerList1.isEmpty()) {
        stickers.addAll(stickerList1);
      }

      showMatchingSticker();
    }
  }

  // Shows the first downloaded sticker whose package matches this screen's package.
  private void showMatchingSticker() {
    if (!stickers.isEmpty()) {
      for (StickerInfo stickerInfo : stickers) {
        if (!TextUtils.isEmpty(packageName) && packageName.equals(stickerInfo.getPackage_name())) {
          // The break is inside this check, so while the screen is finishing the loop runs to the
          // end without changing anything.
          if (!isFinishing() && !destroyed) {
            titleView.setText(stickerInfo.getTitle());
            DrawableTypeRequest<Uri> request0 = Glide.with(this).load(Uri.parse(stickerInfo.getTop_img_url()));
            request0.placeholder(2131232008);
            request0.error(2131232008);
            request0.into(topImage);

            Glide.with(this).load(Uri.parse(stickerInfo.getBottom_img_url())).into(bottomImage);
            stickerInfo.getPlay_url();
            break;
          }
        }
      }
    }
  }


}
