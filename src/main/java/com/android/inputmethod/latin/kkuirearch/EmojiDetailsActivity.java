/*
 * Detail page for a promoted emoji item. The intent carries a title, an icon address and a
 * campaign tag, and the title goes on the action bar. If either the tag or the icon is missing,
 * the page stops there with only the toolbar set up. Otherwise Glide loads the icon into the
 * preview, and tapping the download area opens the campaign through CampaignUtils when a network
 * is available. Page views are reported to the analytics agent between onResume and onPause.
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
import com.umeng.analytics.MobclickAgent;
import com.miriria.promotion.util.ServiceAddress;

public class EmojiDetailsActivity extends AppCompatActivity {

    /**
     * Holds this activity so the anonymous click listeners and the Glide call can use it as a
     * context.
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
        toolbar.setNavigationOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        Intent intent = getIntent();
        // Any of the three extras may be absent, in which case getStringExtra returns null.
        String icon_url = intent.getStringExtra("icon");
        final String utm = intent.getStringExtra("utm");
        String name = intent.getStringExtra("title");

        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setTitle(name);
        }

        // Returning here leaves the preview without an image and the download area without a click
        // listener, so tapping it does nothing.
        if (TextUtils.isEmpty(utm) || TextUtils.isEmpty(icon_url)) return;

        ImageView iv_preview = (ImageView) findViewById(R.id.iv_preview);

        // The icon value is passed through ServiceAddress.of before parsing. The same default
        // image shows while loading and when loading fails.
        Glide.with(activity)
                .load(Uri.parse(ServiceAddress.of(icon_url)))
                .placeholder(R.drawable.image_loaded_by_default)
                .error(R.drawable.image_loaded_by_default)
                .into(iv_preview);

        LinearLayout layout = (LinearLayout) findViewById(R.id.Relative_theme_detail_download);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The campaign opens only with a network. Exceptions from openCampaign are printed
                // and a short message is shown to the user.
                if (PromotionUtils.isNetworkAvailable(activity)) {
                    try {
                        CampaignUtils.openCampaign(activity, utm);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(activity, "Unable to open this item", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, R.string.net_unavailable, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // The emojiDetail page start here is paired with the page end in onPause, alongside the
        // activity-level onResume and onPause calls to the agent.
        MobclickAgent.onPageStart("emojiDetail");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd("emojiDetail");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
