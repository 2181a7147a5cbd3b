/*
 * Shows an upgrade prompt from a NewVersionInfo extra and a compulsory flag, both read from the
 * launching intent. The what's-new text is split on semicolons into lines. Both the cancel and
 * update buttons post a CompulsoryUpgradeEvent when the upgrade is compulsory, so subscribers are
 * told whichever way the window closes. Back is ignored, which leaves the two buttons as the only
 * way out. Opening the window also stores is_show_update_dialog as false.
 */
package com.brinefen.keyboard.app.setup;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.brinefen.keyboard.R;
import com.brinefen.keyboard.Util.UpdateUtils;
import com.brinefen.keyboard.entity.NewVersionInfo;
import com.brinefen.keyboard.event.CompulsoryUpgradeEvent;

import org.greenrobot.eventbus.EventBus;

public class UpgradeAppWithinActivity extends AppCompatActivity {
    NewVersionInfo versionInfo;
    /**
     * Stays false when the intent lacks the extra.
     */
    boolean compulsory;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upgrade_window_layout);

        Intent i = getIntent();
        if (null != i) {
            versionInfo = i.getParcelableExtra("upgrade_info");
            compulsory = i.getBooleanExtra("isCompulsoryUpgrading",false);
        }
        if (null == versionInfo) {
            versionInfo = new NewVersionInfo();
        }

        TextView whatsNew = (TextView) findViewById(R.id.upgrade_whats_new_contents_tv);
        TextView cancelTV = findViewById(R.id.upgrade_cancel_btn);
        TextView updateButton = findViewById(R.id.upgrade_update_btn);

        String contentText = "";
        if (!TextUtils.isEmpty(versionInfo.getWhatsNew())) {
            // For example, "New theme;Bug fixes" becomes two lines joined by a newline.
            String[] parts = versionInfo.getWhatsNew().split(";");
            for (int i1 = 0; i1 < parts.length; i1++) {
                contentText += parts[i1];
                if (i1 != parts.length - 1) {
                    contentText += "\n";
                }
            }
        }
        whatsNew.setText(contentText);

        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(compulsory) {
                    EventBus.getDefault().post(new CompulsoryUpgradeEvent());
                }
                UpgradeAppWithinActivity.this.finish();
            }
        });

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish only schedules the close, so the upgrade launch and the event below still
                // run in this handler.
                finish();
                UpdateUtils.launchUpgrade(UpgradeAppWithinActivity.this, "");
                if(compulsory) {
                    EventBus.getDefault().post(new CompulsoryUpgradeEvent());
                }
            }
        });
        // Written on every creation, before either button is pressed, so the stored flag is false
        // as soon as the window has been shown.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("is_show_update_dialog",  false).apply();
    }

    /**
     * Overridden without calling super, so Back never closes the window.
     */
    @Override
    public void onBackPressed() {}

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
