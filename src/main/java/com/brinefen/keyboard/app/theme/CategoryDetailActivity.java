/*
 * Hosts a CategoryFragment for one theme category in the content container, with the toolbar
 * titled from the intent's category_des extra. The fragment's list URL is a string resource
 * followed by name= and the intent's category_name.
 */
package com.brinefen.keyboard.app.theme;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.applovin.mediation.adapters.facebook.R;
import com.brinefen.keyboard.app.BaseActivity;

public class CategoryDetailActivity extends BaseActivity {
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(2131623968);
    String title = getIntent().getStringExtra("category_des");
    String categoryName = getIntent().getStringExtra("category_name");
    Toolbar toolbar = findViewById(R.id.toolbar);
    toolbar.setTitle(title);
    setSupportActionBar(toolbar);
    toolbar.setNavigationIcon(2131231501);
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        CategoryDetailActivity.this.finish();
      }
    });

    // The name is appended without encoding, and a missing category_name gives the literal text
    // name=null through string concatenation.
    String mtk_theme_list_url = getString(2131952397) + "name="+categoryName;
    Fragment fragment = CategoryFragment.newInstance(mtk_theme_list_url, "categoryDetailFragment");
    FragmentManager manager = getSupportFragmentManager();
    FragmentTransaction fragmentTransaction = manager.beginTransaction();
    // Replace rather than add, so any fragment already in the container is swapped out instead of
    // stacked under this one.
    fragmentTransaction.replace(com.applovin.sdk.R.id.content, fragment);
    fragmentTransaction.commit();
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
