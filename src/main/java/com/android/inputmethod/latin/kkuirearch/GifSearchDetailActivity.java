/*
 * Shows one GIF from the intent extras, a single-page pager of related GIFs, and up to three share
 * buttons that send the GIF to the messenger package, the whatsapp package or a generic share.
 * Every share path first needs StoragePermissions.PERMISSIONS; when they are missing, a bottom
 * dialog asks for them under request code 101, 102 or 103, and onPermissionsGranted replays the
 * matching share. A share looks up a local file for the GIF id through Utils.getGifMapping. When
 * there is none, it downloads gifPath with Glide into a GifLoadTarget, which renames the file,
 * records the mapping and finishes the share. The sharePackage field carries the chosen
 * destination from the click to that asynchronous completion.
 */
package com.android.inputmethod.latin.kkuirearch;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.inputmethod.keyboard.GifSearchPageView;
import com.android.inputmethod.latin.StoragePermissions;
import com.android.inputmethod.latin.kkuirearch.utils.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.brinefen.keyboard.R;

import emoji.keyboard.emoticonkeyboard.extras.EventTracker;
import emoji.keyboard.emoticonkeyboard.extras.ShareHelper;

import java.io.File;
import java.util.List;

/**
 * Implements PermissionHelper.PermissionCallbacks so the activity itself can be passed as the
 * callback target in onRequestPermissionsResult.
 */
public class GifSearchDetailActivity extends AppCompatActivity implements PermissionHelper.PermissionCallbacks {

    private Intent intent;
    /**
     * URI string from the "gifPath" extra; it is shown in gifImageView and is the Glide download
     * source when no local file is mapped for id.
     */
    private String gifPath;
    private String gifMp4Url;
    /**
     * Key from the "gifRelatedKey" extra, handed to the pager's GifSearchPageView.
     */
    private String gifRelatedKey;

    private ImageView gifImageView;
    private Button messengerButton;
    private Button whatsappButton;
    private Button shareButton;

    private ProgressBar loadingProgressBar;
    /**
     * Destination chosen by the last share click or permission grant: the messenger package, the
     * whatsapp package, or null for the generic share. GifLoadTarget reads it only when a download
     * finishes, so a different button tapped before then changes where that earlier download is
     * sent.
     */
    private String sharePackage;
    /**
     * GIF id from the "id" extra, used as the key for Utils.getGifMapping and Utils.putGifMapping.
     * When it is null, every share path sets sharePackage and then does nothing more.
     */
    private String id;

    /**
     * Serves exactly one page, a GifSearchPageView keyed by gifRelatedKey. The view itself is the
     * page object, so isViewFromObject compares by identity and destroyItem removes that same
     * view.
     */
    private PagerAdapter pagerAdapter = new PagerAdapter() {
        // 实例化一个页卡
        @Override
        public final Object instantiateItem(ViewGroup viewGroup, int i) {
            // Inflated with attachToRoot false and then added by hand, because PagerAdapter
            // expects instantiateItem itself to add the page to the container.
            GifSearchPageView gifSearchPageView = (GifSearchPageView) LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.gif_search_page, viewGroup, false);
            gifSearchPageView.setGifKey(gifRelatedKey);

            viewGroup.addView(gifSearchPageView);
            return gifSearchPageView;
        }

        // 判断页卡是否是我们需要的页卡。在PagerAdapter中这个方法必须要实现
        @Override
        public final boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        // 返回页卡的数量
        @Override
        public final int getCount() {
            return 1;
        }

        // 销毁页卡
        @Override
        public final void destroyItem(ViewGroup viewGroup, int i, Object object) {
            if (!(object instanceof View)) {
                return;
            }
            viewGroup.removeView((View) object);
        }
    };

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.gif_search_detail_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.gif_search_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                finish();
            }
        });
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setTitle("Gif");
        }
        gifImageView = (ImageView) findViewById(R.id.gif_search_detail);
        loadingProgressBar = (ProgressBar) findViewById(R.id.gif_search_detail_loading_pb);
        intent = getIntent();
        gifPath = intent.getStringExtra("gifPath");
        if (gifPath != null) {
            Glide.with(this).load(Uri.parse(gifPath)).into(gifImageView);
        }
        id = intent.getStringExtra("id");
        gifMp4Url = intent.getStringExtra("gifMp4Url");

        // Must be read before setAdapter below, since the pager can build its page and call
        // setGifKey as soon as it has an adapter.
        gifRelatedKey = intent.getStringExtra("gifRelatedKey");


        ViewPager viewPager = (ViewPager) findViewById(R.id.gif_search_detail_viewpager);
        viewPager.setAdapter(pagerAdapter);


        messengerButton = (Button) findViewById(R.id.gif_search_button_messenger);
        whatsappButton = (Button) findViewById(R.id.gif_search_button_whatsapp);
        shareButton = (Button) findViewById(R.id.gif_search_button_share);


        // Buttons for destination packages that are not installed are hidden; the generic share
        // button stays visible in every case.
        if (!GifSearchDetailActivity.isPackageInstalled(this, "com.facebook.orca")) {
            messengerButton.setVisibility(View.GONE);
        }
        if (!GifSearchDetailActivity.isPackageInstalled(this, "com.whatsapp")) {
            whatsappButton.setVisibility(View.GONE);
        }
        // Each of the three click handlers runs the same steps. It checks storage permissions and
        // shows the dialog with its own request code if they are missing. Otherwise it sets
        // sharePackage, then shares the mapped local file. If the mapping is empty or the file is
        // gone, it starts a Glide download-only request and shows the progress bar, and the share
        // then happens in GifLoadTarget.onResourceReady.
        messengerButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!PermissionHelper.hasPermissions(GifSearchDetailActivity.this, StoragePermissions.PERMISSIONS)) {
                    showStoragePermissionDialog(GifSearchDetailActivity.this, GifSearchDetailActivity.this,
                            "boolean_storage_denied", 101, StoragePermissions.PERMISSIONS);
                    return;
                }
                // Set before any download starts so GifLoadTarget knows the destination when the
                // file arrives.
                sharePackage = "com.facebook.orca";
                if (id != null) {
                    String gifMapping = Utils.getGifMapping(id);
                    // Example: a mapping that still names a file deleted since it was recorded
                    // fails exists(), so the GIF is downloaded again and the mapping is
                    // overwritten.
                    if (TextUtils.isEmpty(gifMapping) || !new File(gifMapping).exists()) {
                        Glide.with(GifSearchDetailActivity.this).load(gifPath).downloadOnly(new GifLoadTarget<File>(id, loadingProgressBar));
                        loadingProgressBar.setVisibility(View.VISIBLE);
                        return;
                    }
                    File gifFile = new File(gifMapping);
                    shareToFacebook(gifFile);
                }
            }
        });
        whatsappButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!PermissionHelper.hasPermissions(GifSearchDetailActivity.this, StoragePermissions.PERMISSIONS)) {
                    showStoragePermissionDialog(GifSearchDetailActivity.this, GifSearchDetailActivity.this,
                            "boolean_storage_denied", 102, StoragePermissions.PERMISSIONS);
                    return;
                }
                sharePackage = "com.whatsapp";
                if (id != null) {
                    String gifMapping = Utils.getGifMapping(id);
                    if (TextUtils.isEmpty(gifMapping) || !new File(gifMapping).exists()) {
                        Glide.with(GifSearchDetailActivity.this).load(gifPath).downloadOnly(new GifLoadTarget<File>(id, loadingProgressBar));
                        loadingProgressBar.setVisibility(View.VISIBLE);
                        return;
                    }
                    File gifFile = new File(gifMapping);
                    ShareHelper.shareGifToPackage(GifSearchDetailActivity.this, gifFile, sharePackage);
                }
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!PermissionHelper.hasPermissions(GifSearchDetailActivity.this, StoragePermissions.PERMISSIONS)) {
                    showStoragePermissionDialog(GifSearchDetailActivity.this, GifSearchDetailActivity.this,
                            "boolean_storage_denied", 103, StoragePermissions.PERMISSIONS);
                    return;
                }
                // null makes GifLoadTarget.onResourceReady fall through to the generic
                // ShareHelper.shareGif.
                sharePackage = null;
                if (id != null) {
                    String gifMapping = Utils.getGifMapping(id);
                    if (TextUtils.isEmpty(gifMapping) || !new File(gifMapping).exists()) {
                        Glide.with(GifSearchDetailActivity.this).load(gifPath).downloadOnly(new GifLoadTarget<File>(id, loadingProgressBar));
                        loadingProgressBar.setVisibility(View.VISIBLE);
                        return;
                    }
                    File gifFile = new File(gifMapping);
                    ShareHelper.shareGif(GifSearchDetailActivity.this, gifFile);
                }

            }
        });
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
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to PermissionHelper with this activity as the PermissionCallbacks
        // target.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Acts only when the first storage permission is among the granted ones and the whole set
        // is now held. The request code then tells which button started the request, and that
        // button's lookup-or-download share is repeated.
        if (perms.contains(StoragePermissions.PERMISSIONS[0])
                && PermissionHelper.hasPermissions(this, StoragePermissions.PERMISSIONS)) {
            EventTracker.logEvent(this, "sd_gif_detail_grant_to_allow");
            if (requestCode == 101) {
                sharePackage = "com.facebook.orca";
                if (id != null) {
                    String gifMapping = Utils.getGifMapping(id);
                    if (TextUtils.isEmpty(gifMapping) || !new File(gifMapping).exists()) {
                        Glide.with(this).load(gifPath).downloadOnly(new GifLoadTarget<File>(id, loadingProgressBar));
                        loadingProgressBar.setVisibility(View.VISIBLE);
                        return;
                    }
                    File gifFile = new File(gifMapping);
                    shareToFacebook(gifFile);
                }
            } else if (requestCode == 102) {
                sharePackage = "com.whatsapp";
                if (id != null) {
                    String gifMapping = Utils.getGifMapping(id);
                    if (TextUtils.isEmpty(gifMapping) || !new File(gifMapping).exists()) {
                        Glide.with(this).load(gifPath).downloadOnly(new GifLoadTarget<File>(id, loadingProgressBar));
                        loadingProgressBar.setVisibility(View.VISIBLE);
                        return;
                    }
                    File gifFile = new File(gifMapping);
                    ShareHelper.shareGifToPackage(this, gifFile, sharePackage);
                }
            } else if (requestCode == 103) {
                sharePackage = null;
                if (id != null) {
                    String gifMapping = Utils.getGifMapping(id);
                    if (TextUtils.isEmpty(gifMapping) || !new File(gifMapping).exists()) {
                        Glide.with(this).load(gifPath).downloadOnly(new GifLoadTarget<File>(id, loadingProgressBar));
                        loadingProgressBar.setVisibility(View.VISIBLE);
                        return;
                    }
                    File gifFile = new File(gifMapping);
                    ShareHelper.shareGif(this, gifFile);
                }
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (perms.contains(StoragePermissions.PERMISSIONS[0])
                && !PermissionHelper.hasPermissions(this, StoragePermissions.PERMISSIONS)) {
            EventTracker.logEvent(this, "sd_gif_detail_grant_to_deny");
        }
        // The boolean_storage_denied flag, set here while permissions are still missing, makes the
        // next grant tap in showStoragePermissionDialog open app settings instead of requesting
        // again.
        if (PermissionHelper.shouldShowRationale(this, perms)) {
            if (!PermissionHelper.hasPermissions(this, StoragePermissions.PERMISSIONS)) {
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("boolean_storage_denied", true).apply();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request code 16061 this only logs the grant event when permissions are now held; it
        // starts no share itself, so the user has to tap a button again.
        if (requestCode == 16061) {
            boolean hasPermissions = PermissionHelper.hasPermissions(this,
                    StoragePermissions.PERMISSIONS);
            if (hasPermissions) {
                EventTracker.logEvent(this, "sd_gif_detail_grant_to_allow");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Glide target for downloadOnly requests. gifId and loadingBar come from the click that
     * started the download, while the destination is read from the activity's sharePackage once
     * the file is ready.
     */
    final class GifLoadTarget<T> extends SimpleTarget<T> {

        private String gifId;
        private ProgressBar loadingBar;
        private String renamedPath;

        public GifLoadTarget(String gifId, ProgressBar loadingBar) {
            this.gifId = gifId;
            this.loadingBar = loadingBar;
        }

        @Override
        public final void onLoadFailed(Exception e, Drawable errorDrawable) {
            Toast.makeText(GifSearchDetailActivity.this, "Load Failed..", Toast.LENGTH_SHORT).show();
            // Hides the progress bar so a failed download does not leave it showing; no share
            // follows a failure.
            loadingBar.setVisibility(View.GONE);
            super.onLoadFailed(e, errorDrawable);
        }


        @Override
        public final void onResourceReady(T t, GlideAnimation<? super T> glideAnimation) {
            // t is the downloaded File, so toString() gives its path; appending ".gif" turns, for
            // example, cache/abc into cache/abc.gif. The new path is then recorded under gifId, so
            // later clicks find it through Utils.getGifMapping and skip the download.
            renamedPath = t.toString() + ".gif";
            File fileLoaded = new File(t.toString());
            File fileRenamed = new File(renamedPath);
            fileLoaded.renameTo(fileRenamed);
            Utils.putGifMapping(GifSearchDetailActivity.this, gifId, renamedPath);
            loadingBar.setVisibility(View.GONE);
            // The messenger and whatsapp packages get their dedicated routes. Every other value,
            // including null, goes to the generic share.
            if (sharePackage != null && sharePackage.equals("com.facebook.orca")) {
                shareToFacebook(fileRenamed);
            } else if (sharePackage != null && sharePackage.equals("com.whatsapp")) {
                ShareHelper.shareGifToPackage(GifSearchDetailActivity.this, fileRenamed, sharePackage);
            } else {
                ShareHelper.shareGif(GifSearchDetailActivity.this, fileRenamed);
            }
        }
    }

    /**
     * getPackageInfo throws PackageManager.NameNotFoundException for a package that is not
     * installed; any exception here counts as not installed.
     */
    private static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        boolean found = true;
        try {
            packageManager.getPackageInfo(packageName, 0);
        } catch (Exception e) {
            e.printStackTrace();
            found = false;
        }
        return found;
    }

    public final void shareToFacebook(File gifFile) {
        if (gifFile.exists()) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setPackage("com.facebook.orca");
            shareIntent.setType("image/*");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", gifFile);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            } else {
                Uri uri = Uri.fromFile(gifFile);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            }

            shareIntent.putExtra("com.facebook.orca.extra.PROTOCOL_VERSION", 20150314);
            shareIntent.putExtra("com.facebook.orca.extra.APPLICATION_ID", getResources().getString(R.string.facebook_app_id));
            startActivityForResult(shareIntent, 1);
        }
    }

    /**
     * Builds the bottom dialog shown before the system permission request. prefKey decides what
     * the grant text does: when it is true the grant opens app settings, otherwise it calls
     * PermissionHelper.requestPermissions with requestCode, whose result returns through
     * onRequestPermissionsResult.
     */
    private static void showStoragePermissionDialog(GifSearchDetailActivity activity, Context context,
                                                    final String prefKey, final int requestCode, final String[] permissions) {
        View permissionView = LayoutInflater.from(context).inflate(com.brinefen.keyboard.R.layout.permission_request, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, com.brinefen.keyboard.R.style.BaseDialog);
        alertDialogBuilder.setView(permissionView);
        final AlertDialog dialog = alertDialogBuilder.create();
        // Not cancelable, so back presses and outside taps leave it open; only the grant text or
        // the close icon dismisses it.
        dialog.setCancelable(false);

        TextView tv_name = (TextView) permissionView.findViewById(com.brinefen.keyboard.R.id.tv_name);
        TextView tv_desc = (TextView) permissionView.findViewById(com.brinefen.keyboard.R.id.tv_desc);
        TextView tv_grant = (TextView) permissionView.findViewById(com.brinefen.keyboard.R.id.tv_grant);
        tv_name.setText(activity.getResources().getString(R.string.permission_gif_view_title));
        tv_desc.setText(activity.getResources().getString(R.string.permission_gif));
        EventTracker.logEvent(activity, "sd_gif_detail_show");
        final Context finalContext = context;
        final GifSearchDetailActivity finalActivity = activity;
        tv_grant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.logEvent(finalActivity, "sd_gif_detail_grant_to_click");
                if (PreferenceManager.getDefaultSharedPreferences(finalContext).getBoolean(prefKey, false)) {
                    PermissionHelper.openAppSettings(finalActivity);
                } else {
                    PermissionHelper.requestPermissions(finalActivity, requestCode, permissions);
                }
                dialog.dismiss();
            }
        });
        ImageView iv_close = (ImageView) permissionView.findViewById(com.brinefen.keyboard.R.id.iv_close);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing this way requests nothing, so the pending share is simply dropped.
                dialog.dismiss();
            }
        });
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            // Pins the dialog to the bottom edge at full width, with no decor padding and a bottom
            // slide animation style.
            dialogWindow.setGravity(Gravity.BOTTOM);
            dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
            dialogWindow.setWindowAnimations(com.brinefen.keyboard.R.style.dialog_bottom_animation);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);
        }
        dialog.show();
    }
}
