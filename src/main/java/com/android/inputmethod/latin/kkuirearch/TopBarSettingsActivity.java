/*
 * Hosts TopBarSettingsFragment under a toolbar whose back arrow finishes the activity. The title
 * goes on the support action bar, and the fragment is placed in R.id.contents through the platform
 * fragment manager.
 */
package com.android.inputmethod.latin.kkuirearch;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.android.inputmethod.latin.kkuirearch.fragments.TopBarSettingsFragment;
import com.brinefen.keyboard.R;

/**
 * Hosts the top bar settings, opened from the keyboard's top menu; its layout holds the
 * dummy_edit_view that TopBarSettingsFragment shows the keyboard in.
 */
public class TopBarSettingsActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topbar_settings_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // getSupportActionBar is non-null here only because setSupportActionBar ran above.
        getSupportActionBar().setTitle(R.string.top_bar_pref_name);
        getFragmentManager().beginTransaction().replace(R.id.contents, new TopBarSettingsFragment()).commit();
    }
}
