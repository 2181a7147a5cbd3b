/*
 * Shows a pushed announcement built from a PushData parcelable extra. onCreate reads the extra,
 * falls back to an empty PushData when it is absent, then calls populateViews once to bind every
 * view. The icon is loaded through Glide from the image link, or falls back to a default drawable.
 * The contents are split on semicolons into separate lines, and the action button opens the update
 * link with ACTION_VIEW. The button label depends on whether the pushed package name matches this
 * app's own package.
 */
package com.brinefen.keyboard.app.setup;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.brinefen.keyboard.R;
import com.brinefen.keyboard.entity.PushData;

public class PushWindowActivity extends Activity {
    private ImageView iconView;
    private TextView titleView;
    private TextView contentView;
    private TextView versionView;
    private Button actionButton;

    /**
     * Filled in onCreate before populateViews runs, and replaced with an empty PushData when the
     * intent carries none.
     */
    private PushData pushData = null;

    private void populateViews() {

        this.iconView = (ImageView) findViewById(R.id.push_window_app_icon);
        this.titleView = (TextView) findViewById(R.id.push_window_title);
        this.contentView = (TextView) findViewById(R.id.push_window_contents);
        this.versionView = (TextView) findViewById(R.id.push_version_name);
        this.actionButton = (Button) findViewById(R.id.push_in_activity_action_btn);

        // An exception while starting the image load is only logged, so the remaining views are
        // still filled.
        try {
            if (TextUtils.isEmpty(pushData.mImageLink) || pushData.mImageLink == "") {
                this.iconView.setImageResource(R.drawable.stat_notify_push);
            } else {
                DrawableTypeRequest<String> imageRequest = Glide.with(this).load(pushData.mImageLink);
                // The placeholder and the error image are the same drawable, so the default icon
                // shows both while loading and after a failed load.
                imageRequest.placeholder(R.drawable.stat_notify_push);
                imageRequest.error(R.drawable.stat_notify_push);
                imageRequest.into(this.iconView);
            }
        } catch (Exception e) {
            Log.w("PushWindowActivity", " exception happens "+ e.getMessage());
        }

        this.titleView.setText(pushData.mTitle);

        this.versionView.setText("V"+pushData.mVersionName);
        this.versionView.setVisibility(View.VISIBLE);

        String contentText = "";
        if (!TextUtils.isEmpty(pushData.mContents)) {
            // For example, "Fixes;Faster" becomes "Fixes\nFaster"; split drops trailing empty
            // pieces, so "a;b;" also yields two lines with no trailing newline.
            String[] parts = pushData.mContents.split(";");
            if (parts != null ) {
                for (int i = 0; i < parts.length; i++) {
                    contentText += parts[i];
                    if (i != parts.length-1) {
                        contentText += "\n";
                    }
                }
            }
        }
        this.contentView.setText(contentText);

        // A matching package means the push concerns this app itself, so the button offers an
        // update; any other package gets the download label.
        if (pushData.mPackageName.equals(this.getPackageName())) {
            this.actionButton.setText(this.getString(R.string.push_in_app_action_update_btn));
        } else {
            this.actionButton.setText(this.getString(R.string.push_out_app_action_download_btn));
        }

        this.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(pushData.mUpdateLink);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                try {
                    // A failed launch, such as no app handling the link, is caught and printed,
                    // and the window stays open.
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        findViewById(R.id.push_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.push_window_layout);

        Intent i = getIntent();
        if (null != i) {
            pushData = i.getParcelableExtra(PushData.PUSH_DATA);
        }

        if (null == pushData) {
            pushData = new PushData();
        }

        populateViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
