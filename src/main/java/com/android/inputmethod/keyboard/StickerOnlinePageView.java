/*
 * Shows one online sticker pack as a clickable preview image. The setters store the pack's
 * metadata, and setImageUrl loads the preview through Glide into the ImageView found in
 * onFinishInflate, so it must be called after inflation. A tap either opens the pack's Play URL
 * directly or starts StickersGalleryDetailActivity with the stored metadata as extras.
 */
package com.android.inputmethod.keyboard;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.inputmethod.latin.kkuirearch.StickersGalleryDetailActivity;
import com.bumptech.glide.Glide;
import com.brinefen.keyboard.R;
import com.miriria.common.market.MarketUtils;

/**
 * This class encapsulates the logic of an image button that displays Stickers.
 */
public class StickerOnlinePageView extends LinearLayout implements View.OnClickListener {
    @SuppressWarnings("unused")
    private static final String TAG = StickerOnlinePageView.class.getSimpleName();
    private String topImageUrl;
    private String bottomImageUrl;
    private String title;
    private String downloads;
    private boolean installed;
    /**
     * Holds a string flag rather than a boolean; only the exact text "true" selects the direct
     * Play branch in onClick.
     */
    private String directGooglePlay;
    private String playUrl;
    private String packageName;
    private ImageView imageView;
    private Context context;
    private String imageUrl;

    public StickerOnlinePageView(final Context context, final AttributeSet attrs) {
        this(context, attrs, R.attr.emojiPalettesViewStyle);
        this.context = context;
    }

    public StickerOnlinePageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        imageView = (ImageView) findViewById(R.id.image);
        imageView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.image) {
            // Null, "TRUE" or any other value falls through to the detail screen.
            if ("true".equals(directGooglePlay)) { //直接转到google play时,就不再执行后面的代码
                try {
                    MarketUtils.openPlayUrl(context, playUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            // Each stored field travels as an extra. Fields whose setters were never called arrive
            // as null, or as false for the install flag.
            Intent intent = new Intent(context, StickersGalleryDetailActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("isInstalled", installed);
            intent.putExtra("downloads", downloads);

            intent.putExtra("top_img_url", topImageUrl);
            intent.putExtra("bottom_img_url", bottomImageUrl);
            intent.putExtra("url", playUrl);
            intent.putExtra("package_name", packageName);
            // The source label is read from resources, so it follows the current locale.
            intent.putExtra("fromWhere", getResources().getString(R.string.utm_sticker_view_tab));
            // NEW_TASK is required because the context need not be an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setmDownloads(String downloads) {
        this.downloads = downloads;
    }

    public void setmTopImageUrl(String topImageUrl) {
        this.topImageUrl = topImageUrl;
    }

    public void setmBottomImageUrl(String mBottomImageUrl) {
        this.bottomImageUrl = mBottomImageUrl;
    }

    public void setDirectGooglePlay(String directGooglePlay) {
        this.directGooglePlay = directGooglePlay;
    }

    public void setmIsInstall(boolean installed) {
        this.installed = installed;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    /**
     * A null URL leaves the current image untouched. While loading and on failure, the same
     * default drawable is shown.
     */
    public void setImageUrl(String url) {
        imageUrl = url;
        if (imageUrl != null) {
            Glide.with(getContext()).load(imageUrl)
            .placeholder(R.drawable.image_loaded_by_default)
            .error(R.drawable.image_loaded_by_default)
            .into(imageView);
        }
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

}
