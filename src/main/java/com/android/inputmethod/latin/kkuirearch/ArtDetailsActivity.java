/*
 * Detail page for one art pack. onCreate reads the three extras, sets the action bar title, loads
 * the preview with Glide and wires the download area. If packageName or icon is null or empty, it
 * returns right after setting the title, so the preview is never loaded and the download area gets
 * no listener. A tap on the download area checks for a network, then opens a market link built
 * from the package name and a campaign string.
 */
package com.android.inputmethod.latin.kkuirearch;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.brinefen.keyboard.R;
import com.miriria.ads.CampaignUtils;
import com.miriria.promotion.util.PromotionUtils;

/**
 * Previews one online emoji-art pack. The extras "icon", "packageName" and "title" come from the
 * art list or the keyboard's art panel; tapping the download area opens the pack in the market.
 */
public class ArtDetailsActivity extends AppCompatActivity {

    /**
     * Holds this activity so the anonymous click listener and Glide can use it as a Context.
     */
    Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emoji_details_activity_layout);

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

        Intent intent = getIntent();
        String icon = intent.getStringExtra("icon");
        // Declared final because the download listener below captures it.
        final String packageName = intent.getStringExtra("packageName");
        String title = intent.getStringExtra("title");

        ActionBar actionBar = getSupportActionBar();
        // Guards the title call in case no action bar is set.
        if (null != actionBar) {
            actionBar.setTitle(title);
        }

        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(icon)) return;

        ImageView preview = (ImageView) findViewById(R.id.iv_preview);
        // The same default drawable shows while the image loads and when the load fails.
        Glide.with(activity)
                .load(Uri.parse(icon))
                .placeholder(R.drawable.image_loaded_by_default)
                .error(R.drawable.image_loaded_by_default)
                .into(preview);

        LinearLayout download = (LinearLayout) findViewById(R.id.Relative_theme_detail_download);
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network the tap shows a toast instead of trying the market.
                if (PromotionUtils.isNetworkAvailable(activity)) {
                    try {
                        CampaignUtils.openMarket(activity,
                                CampaignUtils.buildMarketLink(packageName, getString(R.string.art_detail_utm_campaign)));
                    } catch (Exception e) {
                        // Any exception from building or opening the link is printed and
                        // swallowed, so the tap then has no visible effect.
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(activity, R.string.net_unavailable, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
