/*
 * Settings hub page. onCreate builds a toolbar whose back arrow finishes the activity, then
 * registers this activity as the click listener of four rows. onClick maps each row's view id to
 * an intent: the system input method settings, or one of three settings activities inside the app.
 * The rows lead only outward, and this page keeps no state of its own.
 */
package com.android.inputmethod.latin.kkuirearch;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.brinefen.keyboard.R;

import emoji.keyboard.emoticonkeyboard.kbd.SoundVibrateSettings;

/**
 * Drawer page "Settings": rows that open the system input method settings and the keyboard's
 * quick response, translation and sound and vibration settings.
 */
public class AdvancedSettingsActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advanced_settings);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Same title as the drawer item that opens this page.
        toolbar.setTitle(getResources().getStringArray(R.array.nav_drawer_item_title)[5]);
        // After this call the toolbar serves as the activity's action bar.
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // All four rows share one listener, this activity, and onClick tells them apart by view
        // id.
        findViewById(R.id.settings_input_methods).setOnClickListener(this);
        findViewById(R.id.settings_quick_response).setOnClickListener(this);
        findViewById(R.id.settings_translation).setOnClickListener(this);
        findViewById(R.id.settings_sound_vibrate).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A view id not listed below falls through and does nothing.
        switch (v.getId()) {
            case R.id.settings_input_methods:
                // Opens the system-wide input method settings, outside this app, where the
                // keyboard is enabled or chosen.
                startActivity(new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS));
                break;
            case R.id.settings_quick_response:
                // The remaining three cases open activities of this app by class.
                startActivity(new Intent(this, QuickResponseSettingsActivity.class));
                break;
            case R.id.settings_translation:
                startActivity(new Intent(this, TranslationSettingsActivity.class));
                break;
            case R.id.settings_sound_vibrate:
                startActivity(new Intent(this, SoundVibrateSettings.class));
                break;
        }
    }
}
