/*
 * Shows one theme category. The launching intent supplies a display title for the toolbar and a
 * category name, which is appended as a query parameter to a category-detail API address from
 * resources. That address goes to an OnlineThemeFragment, which replaces whatever is in the
 * content container. The toolbar's back arrow only finishes the activity.
 */
package com.android.inputmethod.latin.kkuirearch;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.android.inputmethod.latin.kkuirearch.fragments.OnlineThemeFragment;
import com.brinefen.keyboard.R;

public class CategoryDetailActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_layout);

        String title = getIntent().getStringExtra("category_des");
        String name = getIntent().getStringExtra("category_name");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The name is appended without encoding, so "sports" gives the resource text followed by
        // "name=sports". A missing extra becomes the literal "name=null" through string
        // concatenation.
        String url = getString(R.string.online_theme_category_detail_info_api) + "name=" + name;
        OnlineThemeFragment fragment = OnlineThemeFragment.newInstance(url, "categoryDetailFragment");
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
    }
}
