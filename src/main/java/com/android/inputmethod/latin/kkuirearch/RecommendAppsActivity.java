/*
 * Shows a promotion screen for one of three fixed package names passed in through start, picking
 * an icon and description for it and logging a show event. The package name travels in an intent
 * extra into the recommendPackage field, which onCreate, onBackPressed and onClick all read to
 * choose per-package event names. The close icon and the back key log a close event and leave. The
 * try button opens a campaign URL for the package, logs an install-click event and finishes. A
 * package that matches none of the three keeps the layout's default image and text, and no event
 * is logged for it.
 */
package com.android.inputmethod.latin.kkuirearch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinefen.keyboard.R;
import com.miriria.ads.CampaignUtils;

import emoji.keyboard.emoticonkeyboard.extras.EventTracker;

/**
 * 推荐下载App
 */
public class RecommendAppsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Package name read from the launch intent. It stays null when the intent lacks the extra;
     * then every comparison below is false, so nothing is logged.
     */
    private String recommendPackage;

    public static void start(Context context,String packageName) {
        Intent starter = new Intent(context, RecommendAppsActivity.class);
        starter.putExtra("com.brinefen.keyboard.extra.RECOMMEND_PACKAGE_NAME", packageName);
        // NEW_TASK is needed because the caller may pass a non-activity Context, such as a service
        // or application context. The platform refuses to start an activity from those without
        // this flag.
        starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(starter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, since window features can't be requested once content
        // is set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_recommend_apps);
        Intent intent = getIntent();
        if (intent != null) {
            recommendPackage = intent.getStringExtra("com.brinefen.keyboard.extra.RECOMMEND_PACKAGE_NAME");
        }

        ImageView recommendIcon = (ImageView) findViewById(R.id.iv_recommend);
        TextView descriptionView = (TextView) findViewById(R.id.tv_recommend_dec);
        // equals is called on the literal, so a null recommendPackage falls through all three
        // branches instead of throwing.
        if("caller.id.phone.number.block".equals(recommendPackage)) {
            recommendIcon.setImageResource(R.drawable.img_recommend_callerid);
            descriptionView.setText(R.string.recommend_callerid_content);
            EventTracker.logEvent(this, "CallerID_popup_promotion_show");
        } else if("call.free.international.phone.call".equals(recommendPackage)) {
            recommendIcon.setImageResource(R.drawable.img_recommend_callfree);
            descriptionView.setText(R.string.recommend_callfree_content);
            EventTracker.logEvent(this, "CallFree_popup_promotion_show");
        } else if("call.recorder.automatic.acr".equals(recommendPackage)) {
            recommendIcon.setImageResource(R.drawable.img_recommend_acr);
            descriptionView.setText(R.string.recommend_acr_content);
            EventTracker.logEvent(this, "CallRecorder_popup_promotion_show");
        }

        ImageView closeView = (ImageView) findViewById(R.id.iv_recommend_close);
        closeView.setOnClickListener(this);
        Button tryNowButton = (Button) findViewById(R.id.btn_recommend_try);
        tryNowButton.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // Back press logs the same close event as the close icon in onClick, so both ways of
        // dismissing are counted alike.
        if("caller.id.phone.number.block".equals(recommendPackage)) {
            EventTracker.logEvent(this, "CallerID_popup_promotion_close");
        } else if("call.free.international.phone.call".equals(recommendPackage)) {
            EventTracker.logEvent(this, "CallFree_popup_promotion_close");
        } else if("call.recorder.automatic.acr".equals(recommendPackage)) {
            EventTracker.logEvent(this, "CallRecorder_popup_promotion_close");
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_recommend_close:
                if("caller.id.phone.number.block".equals(recommendPackage)) {
                    EventTracker.logEvent(this, "CallerID_popup_promotion_close");
                } else if("call.free.international.phone.call".equals(recommendPackage)) {
                    EventTracker.logEvent(this, "CallFree_popup_promotion_close");
                } else if("call.recorder.automatic.acr".equals(recommendPackage)) {
                    EventTracker.logEvent(this, "CallRecorder_popup_promotion_close");
                }
                finish();
                break;
            case R.id.btn_recommend_try:
                // Guarded so a null or empty package builds no URL. The event check and finish
                // below still run either way.
                if(!TextUtils.isEmpty(recommendPackage)){
                    // The package and a tag string from resources go to
                    // CampaignUtils.buildCampaignUrl, and the result is opened with
                    // CampaignUtils.openUrl.
                    String url = CampaignUtils.buildCampaignUrl(recommendPackage,getResources().getString(R.string.utm_after_call_popup_promotion));
                    CampaignUtils.openUrl(this,url);
                }
                if("caller.id.phone.number.block".equals(recommendPackage)) {
                    EventTracker.logEvent(this, "CallerID_popup_promotion_install_click");
                } else if("call.free.international.phone.call".equals(recommendPackage)) {
                    EventTracker.logEvent(this, "CallFree_popup_promotion_install_click");
                } else if("call.recorder.automatic.acr".equals(recommendPackage)) {
                    EventTracker.logEvent(this, "CallRecorder_promotion_install_click");
                }
                finish();
                break;
            default:
                break;
        }

    }
}
