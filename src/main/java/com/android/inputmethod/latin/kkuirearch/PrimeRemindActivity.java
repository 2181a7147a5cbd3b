/*
 * Shows a premium reminder popup whose title, message and preview image come from remote config;
 * each keeps the layout's own content when its value is empty. Showing the popup, closing it by
 * button or back, and tapping the action button each log their own event. The action button opens
 * KKEmojiSetupActivity with the boolean extra "from_search_ad_close" set to true, then finishes
 * this popup.
 */
package com.android.inputmethod.latin.kkuirearch;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.common.firebase.config.RemoteConfigManager;
import com.brinefen.keyboard.R;

import emoji.keyboard.emoticonkeyboard.extras.EventTracker;

public class PrimeRemindActivity extends Activity {

    private static final String logTag = "PrimeRemindActivity";

    private String titleText;
    private String messageText;
    private String previewUrl;
    private TextView titleView;
    private TextView messageView;
    private ImageView previewView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prime_remind);
        // Logged on each run of onCreate, so a recreated activity logs the show event again.
        EventTracker.logEvent(this, "Appin_Premium_Popup_Show");
        titleText = RemoteConfigManager.getInstance().remoteConfig.getString(
                "config_key_premium_remind_title");
        messageText = RemoteConfigManager.getInstance().remoteConfig.getString(
                "config_key_premium_remind_msg");
        previewUrl = RemoteConfigManager.getInstance().remoteConfig.getString(
                "config_key_premium_remind_preview");
        titleView = (TextView) findViewById(R.id.tv_title);
        messageView = (TextView) findViewById(R.id.tv_msg);
        previewView = (ImageView) findViewById(R.id.iv_preview);
        // Empty strings leave the layout's text in place; only non-empty remote values replace it.
        if (!TextUtils.isEmpty(titleText)) {
            titleView.setText(titleText);
        }
        if (!TextUtils.isEmpty(messageText)) {
            messageView.setText(messageText);
        }
        if (!TextUtils.isEmpty(previewUrl)) {
            Uri uri = Uri.parse(previewUrl);
            // The same drawable serves as placeholder and error image, so a slow or failed load
            // still shows a picture.
            Glide.with(this).load(uri)
                    .placeholder(R.drawable.image_loaded_by_default)
                    .error(R.drawable.image_loaded_by_default)
                    .into(previewView);
        }
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.logEvent(PrimeRemindActivity.this, "Appin_Premium_Popup_Close");
                finish();
            }
        });
        findViewById(R.id.tv_action_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.logEvent(PrimeRemindActivity.this, "Appin_Premium_Popup_Click");
                Intent giftIntent = new Intent(PrimeRemindActivity.this, KKEmojiSetupActivity.class);
                // The setup screen starts with NEW_TASK, and the finish() that follows removes
                // this popup.
                giftIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                giftIntent.putExtra("from_search_ad_close", true);
                startActivity(giftIntent);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The back key logs the same close event as the close button, after super has already
        // started finishing.
        super.onBackPressed();
        EventTracker.logEvent(this, "Appin_Premium_Popup_Close");
    }
}
