/*
 * Shows the two floating-window translation languages, "translate most often" and "primary", and
 * opens a picker for either one. Values are read again in onResume, so a choice made in
 * TranslationSelectLanguageActivity appears here when the user comes back.
 */
package com.android.inputmethod.latin.kkuirearch;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.android.inputmethod.latin.kkuirearch.utils.Utils;
import com.brinefen.keyboard.R;

import java.util.Locale;

public class TranslationPreferredLanguagesActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView oftenTextView;
    private TextView primaryTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_translation_preferred_languages);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.translation_settings_preferred_languages);

        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.ll_often).setOnClickListener(this);
        findViewById(R.id.ll_primary).setOnClickListener(this);

        oftenTextView = (TextView) findViewById(R.id.tv_often);
        primaryTextView = (TextView) findViewById(R.id.tv_primary);
    }

    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // If nothing is saved, it falls back to Utils.getTranslationName for the most-often
        // language and to the device locale's display language for the primary one.
        String often = pref.getString("language_translate_most_often_for_floating_window", Utils.getTranslationName(this));
        oftenTextView.setText(often);
        String primary = pref.getString("language_primary_for_floating_window", Locale.getDefault().getDisplayLanguage());
        primaryTextView.setText(primary);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // 0 selects the most-often preference and 1 the primary one; any other id keeps 0.
        int from = 0;
        switch (id) {
            case R.id.ll_often:
                from = 0;
                break;
            case R.id.ll_primary:
                from = 1;
                break;
        }

        Intent intent = new Intent(this, TranslationSelectLanguageActivity.class);
        // The picker reads "start_from" to decide which preference key and title to use.
        intent.putExtra("start_from", from);
        startActivity(intent);
    }
}
