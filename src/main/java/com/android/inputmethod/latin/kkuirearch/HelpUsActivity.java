package com.android.inputmethod.latin.kkuirearch;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.android.inputmethod.latin.kkuirearch.fragments.HelpUsFragment;
import com.brinefen.keyboard.R;

/**
 * Drawer page "Help us": hosts HelpUsFragment, whose rows open the store page and the
 * translation help page.
 */
public class HelpUsActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_us);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.help_us);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // HelpUsFragment is a platform PreferenceFragment, so the platform fragment manager holds
        // it.
        getFragmentManager().beginTransaction().replace(R.id.contents, new HelpUsFragment()).commit();
    }
}
