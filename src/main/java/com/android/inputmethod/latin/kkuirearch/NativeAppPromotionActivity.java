/*
 * Shows one promotion image whose data arrives as a NativeAppPromotion parcelable under the extra
 * "native_app_info". onCreate takes the first image URL and the package name, loads the image with
 * Glide, and sends clicks on both the image and the close view to onClick. Tapping the image
 * builds a campaign URL for the package, opens it and finishes. Tapping close only finishes.
 */
package com.android.inputmethod.latin.kkuirearch;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.brinefen.keyboard.R;
import com.miriria.ads.CampaignUtils;
import com.miriria.promotion.entity.NativeAppPromotion;

public class NativeAppPromotionActivity extends Activity implements View.OnClickListener {

    private static final String logTag = "NativeAppPromotionActivity";

    private String imageUrl;
    private String appPackage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_native_app_promo);
        NativeAppPromotion nativeAppPromotion = getIntent().getParcelableExtra("native_app_info");
        // Both fields are set only when at least one image URL exists. With no URLs the package
        // stays null, so tapping the image does nothing.
        if (nativeAppPromotion.imageurls != null && nativeAppPromotion.imageurls.length > 0) {
            imageUrl = nativeAppPromotion.imageurls[0];
            appPackage = nativeAppPromotion.apppkg;
        }
        if (!TextUtils.isEmpty(imageUrl)){
            Glide.with(this)
                    .load(imageUrl)
                    .placeholder(R.drawable.native_app_promotion_default)
                    .into((ImageView) findViewById(R.id.iv_app_prom_ad));
        }
        findViewById(R.id.iv_app_prom_ad).setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_app_prom_ad:
                // The screen finishes only after the campaign URL is opened; with an empty package
                // the tap leaves it open.
                if (!TextUtils.isEmpty(appPackage)){
                    String campaignParam = CampaignUtils.buildCampaignUrl(appPackage, getString(R.string.message_promotion_utm_campaign));
                    CampaignUtils.openCampaignUrl(this, campaignParam);
                    finish();
                }
                break;
            case R.id.iv_close:
                finish();
                break;
        }
    }
}
