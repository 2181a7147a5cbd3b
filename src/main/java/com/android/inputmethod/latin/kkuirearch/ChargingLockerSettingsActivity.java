/*
 * Shows ChargingLockerSettingsFragment under a toolbar whose back arrow finishes the activity. The
 * window also asks the system to dismiss a non-secure lock screen while it is shown.
 */
package com.android.inputmethod.latin.kkuirearch;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;

import com.android.inputmethod.latin.kkuirearch.fragments.ChargingLockerSettingsFragment;
import com.brinefen.keyboard.R;

/**
 * activity用于设置.
 */
public class ChargingLockerSettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charging_locker_settings);
        // FLAG_DISMISS_KEYGUARD lets the settings appear over a non-secure lock screen without the
        // user unlocking first.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.charging_locker_settings_activity_title);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // replace rather than add, so when onCreate runs again after recreation the fragment
        // restored by the manager is swapped out and only one copy is left.
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.content, new ChargingLockerSettingsFragment())
                .commit();
    }

}
