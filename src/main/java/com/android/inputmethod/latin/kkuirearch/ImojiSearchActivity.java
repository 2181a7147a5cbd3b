/*
 * Shows one Imoji search result screen. The toolbar title comes from the "category" extra and the
 * back arrow finishes the activity. The "search" extra is handed to an ImojiSearchFragment placed
 * in the content container.
 */
package com.android.inputmethod.latin.kkuirearch;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.android.inputmethod.latin.kkuirearch.fragments.ImojiSearchFragment;
import com.brinefen.keyboard.R;

/**
 * 搜索Imoji结果页面
 * <p/>INFO: KKUIReArch
 */
public class ImojiSearchActivity extends android.support.v7.app.AppCompatActivity {
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imoji_search);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        String categoryName = getIntent().getStringExtra("category");
        toolbar.setTitle(categoryName);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ImojiSearchActivity.this.finish();
            }
        });
        String searchText = getIntent().getStringExtra("search");
        // The fragment is added only on a fresh start. After recreation the fragment manager
        // restores the existing one, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            ImojiSearchFragment fragment = ImojiSearchFragment.newInstance(searchText);
            getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
        }
    }
}
