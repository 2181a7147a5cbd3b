/*
 * Hosts the free top-bar settings screen: a toolbar whose back arrow finishes the activity, a
 * premium button that opens BillingActivity, and TopBarSettingsFragmentFree placed in the contents
 * container. onResume and onPause report the session start and end to two analytics libraries,
 * always as a pair.
 */
package com.android.inputmethod.latin.kkuirearch;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import com.android.inputmethod.latin.kkuirearch.fragments.TopBarSettingsFragmentFree;
import com.facebook.appevents.AppEventsLogger;
import com.brinefen.keyboard.R;
import com.miriria.billing.BillingActivity;
import com.umeng.analytics.MobclickAgent;

public class TopBarSettingsFreeActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topbar_settings_layout_free);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ActionBar supportActionBar = getSupportActionBar();
        // The title is set only when setSupportActionBar left an action bar to set it on.
        if (supportActionBar != null) {
            supportActionBar.setTitle(R.string.top_bar_pref_name);
        }
        ((Button) findViewById(R.id.prem_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent intent = new Intent(TopBarSettingsFreeActivity.this, BillingActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        Fragment fragment = new TopBarSettingsFragmentFree();
        // replace() removes whatever the contents container already holds, so after a re-creation
        // only the new fragment stays there.
        getFragmentManager().beginTransaction().replace(R.id.contents, fragment).commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each call here has a matching pause call in onPause, which together bound the tracked
        // session.
        MobclickAgent.onResume(this);
        AppEventsLogger.activateApp(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        AppEventsLogger.deactivateApp(this);
    }
}
