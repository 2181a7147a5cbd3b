/*
 * Premium upgrade screen: a toolbar with a back arrow that finishes the activity, and an upgrade
 * action that opens the premium app's store listing. onResume and onPause report the page's start
 * and end to Umeng analytics under the same title string.
 */
package com.android.inputmethod.latin.kkuirearch;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.brinefen.keyboard.R;
import com.miriria.util.market.MarketLauncher;
import com.umeng.analytics.MobclickAgent;

public class PremiumActivity extends AppCompatActivity {

    private Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_primium_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.premium_title);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    /**
     * The public void method taking a View matches the signature that a layout's android:onClick
     * attribute needs; the view argument is not used.
     */
    public void upgrade(View view) {
        MarketLauncher.launch(this, "market://details?id=emoji.keyboard.emoticonkeyboard.premium");
    }

    protected void onResume(){
        super.onResume();
        // Page start and end both use the premium title, so the two analytics calls pair up under
        // one page name.
        MobclickAgent.onPageStart(getString(R.string.premium_title));
        MobclickAgent.onResume(this);
    }
    protected void onPause(){
        super.onPause();
        // Ends the page that onResume started; if the names differed, the pair would not match.
        MobclickAgent.onPageEnd(getString(R.string.premium_title));
        MobclickAgent.onPause(this);
    }
}
