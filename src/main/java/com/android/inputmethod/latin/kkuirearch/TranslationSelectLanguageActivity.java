/*
 * Lists the languages given by TranslateManager's getSourceLanguages and saves the tapped one as a
 * floating-window translation preference. The "start_from" extra decides both the toolbar title
 * and which key is written: 0 means the most-often language and any other value means the primary
 * language. After saving, the activity finishes, and the previous screen reloads the values in its
 * onResume.
 */
package com.android.inputmethod.latin.kkuirearch;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brinefen.keyboard.R;
import com.common.google.TranslateManager;

public class TranslationSelectLanguageActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    private ListView languageList;
    private int startFrom = 0;
    private LanguageAdapter adapter;
    private String[] languages;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_translation_select_language);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // A missing extra defaults to 0, which is the most-often language.
        startFrom = getIntent().getIntExtra("start_from", 0);
        if (startFrom == 0) {
            toolbar.setTitle(R.string.translation_settings_language_translate_most_often);
        } else {
            toolbar.setTitle(R.string.translation_settings_primary_language);
        }

        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        languageList = (ListView) findViewById(R.id.list_languages);
        languageList.setOnItemClickListener(this);
        adapter = new LanguageAdapter();
        // The source languages are copied into an array, and the adapter shares that same array.
        languages = TranslateManager.getInstance(this).getSourceLanguages().toArray(new String[0]);
        adapter.languages = languages;
        languageList.setAdapter(adapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The displayed string itself is what gets stored, not a code.
        String lang = (String) adapter.getItem(position);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        if (startFrom == 0) {
            pref.edit().putString("language_translate_most_often_for_floating_window", lang).apply();
        } else {
            pref.edit().putString("language_primary_for_floating_window", lang).apply();
        }

        // Closing here returns to the preferences screen, whose onResume shows the new value.
        finish();
    }

    /**
     * Adapter over the plain language array. Each row is just the language text.
     */
    final class LanguageAdapter extends BaseAdapter {
        String[] languages;

        public LanguageAdapter() {
        }

        @Override
        public int getCount() {
            // A null array yields an empty list, and getItem likewise returns null.
            if (languages == null) {
                return 0;
            }
            return languages.length;
        }

        @Override
        public Object getItem(int position) {
            if (languages == null) {
                return null;
            }
            return languages[position];
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handler relies on the position alone.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // New rows are inflated with the parent for layout parameters but are not attached,
            // and a holder is stored in the tag. Recycled rows reuse that holder instead of
            // calling findViewById again.
            LanguageViewHolder holder = null;
            View view = null;
            if (convertView == null) {
                holder = new LanguageViewHolder();
                LayoutInflater inflater = LayoutInflater.from(TranslationSelectLanguageActivity.this);
                view = inflater.inflate(R.layout.item_translation_language, parent, false);
                holder.languageText = (TextView) view.findViewById(R.id.tv_language);
                view.setTag(holder);
            } else {
                holder = (LanguageViewHolder) convertView.getTag();
                view = convertView;
            }

            String language = (String) getItem(position);
            holder.languageText.setText(language);

            return view;
        }
    }

    /**
     * Caches the language TextView of one row.
     */
    final class LanguageViewHolder {
        TextView languageText;
    }
}
