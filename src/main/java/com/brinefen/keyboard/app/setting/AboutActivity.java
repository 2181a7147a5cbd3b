/*
 * Builds the About screen: the app version, rate and feedback rows, underlined terms-of-use and
 * privacy links, and an options menu. onCreate sets the content view first, then binds the
 * toolbar, version text and links, and calls init so both rows send their clicks to onClick. The
 * version text reads versionName from PackageManager. Billing state decides whether the promo view
 * is hidden. After onCreateOptionsMenu inflates the menu and hides the new_version item,
 * onPrepareOptionsMenu attaches a click listener to that item's action view when the app is
 * neither purchased nor has billing available.
 */
package com.brinefen.keyboard.app.setting;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;

import com.android.inputmethod.latin.kkuirearch.FeedbackActivity;
import com.android.inputmethod.latin.kkuirearch.utils.Utils;
import com.brinefen.keyboard.R;
import com.miriria.billing.BillingHelper;
import com.miriria.promotion.util.PromotionUtils;

public class AboutActivity extends AppCompatActivity implements View.OnClickListener {
    private View rateView;
    private View feedbackView;
    private Toolbar toolbar;
    private TextView versionText;
    private MenuItem actionItem;

    /**
     * Returns null if the package lookup fails, and onCreate reads versionName from the result
     * without a check.
     */
    private PackageInfo getVersionInfo() {
        PackageManager manager = getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Must run after setContentView, because it looks up both rows in the inflated layout.
     */
    private void init() {
        rateView = findViewById(R.id.rate_item);
        feedbackView = findViewById(R.id.feedback_item);
        rateView.setOnClickListener(this);
        feedbackView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both rows registered in init share this listener and are told apart by view id.
        int id = v.getId();
        switch (id) {
            case R.id.feedback_item:
                Intent intent = new Intent(this, FeedbackActivity.class);
                startActivityLogged(this, intent);
                break;
            case R.id.rate_item:
                String url = "market://details?id=" + getPackageName();
                PromotionUtils.openUrl(this, url);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_about);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.action_about);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        // The toolbar's back arrow closes this screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        versionText = findViewById(R.id.custom_version);
        // "V".toUpperCase() stays "V", so a versionName of "2.4" is shown as "V2.4".
        versionText.setText("V".toUpperCase() + getVersionInfo().versionName);
        init();

        // INVISIBLE hides the promo but keeps its space in the layout, unlike GONE.
        if (BillingHelper.isAdFree(this)) {
            findViewById(R.id.promo).setVisibility(View.INVISIBLE);
        }

        String htmlString = "<a href=\"https://www.app-site.example/xn/terms_of_use.html\">" + getString(R.string.settings_title_terms_of_use) + "</a>";
        // Html.fromHtml turns the anchor tag into a URLSpan around the localized title.
        Spanned text = Html.fromHtml(htmlString);
        SpannableString sp = new SpannableString(text);
        // Underline the entire string
        sp.setSpan(new UnderlineSpan(), 0, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        final TextView termsOfUse = findViewById(R.id.terms_of_use);
        termsOfUse.setText(sp);
        termsOfUse.setLinkTextColor(getResources().getColor(R.color.emoji_anchor));
        // Without LinkMovementMethod the link would be drawn, but taps on it would not open it.
        termsOfUse.setMovementMethod(LinkMovementMethod.getInstance());

        String htmlString2 = "<a href=\"https://www.app-site.example/xn/PrivacyPolicy.html\">" + getString(R.string.settings_title_privacy_policy) + "</a>";
        Spanned text2 = Html.fromHtml(htmlString2);
        SpannableString sp2 = new SpannableString(text2);
        // Underline the entire string
        sp2.setSpan(new UnderlineSpan(), 0, sp2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        final TextView privacyPolicy = findViewById(R.id.privacy_policy);
        privacyPolicy.setText(sp2);
        privacyPolicy.setLinkTextColor(getResources().getColor(R.color.emoji_anchor));
        privacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());

        final ImageView show_promotion = findViewById(R.id.show_promotion);

        final TextView consentMessageButton = findViewById(R.id.gdpr_preference_btn);
        String consentMessageButtonText = getResources().getString(R.string.gdpr_preferences);
        // The <u> tag underlines the label through Html.fromHtml.
        consentMessageButton.setText(Html.fromHtml("<u>" + consentMessageButtonText + "</u>"));
        // No consent form is built in, so the consent preferences button stays hidden.
        consentMessageButton.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_about, menu);
        final LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with no parent and attached below as the action view of the new_version item,
        // which is then hidden.
        final View actionContentView = inflater.inflate(R.layout.new_version_action_layout, null);
        actionItem = menu.findItem(R.id.new_version);
        if (actionItem != null) {
            actionItem.setActionView(actionContentView);
            actionItem.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        switch (itemId) {
            case R.id.update:
                // A tap on update opens the dialog only when Utils reports an update; the tap is
                // consumed either way.
                if (Utils.isUpdateAvailable(this)) {
                    Utils.showUpdateDialog(this);
                }
                return true;
            // Consumes taps on the hidden new_version item without doing anything.
            case R.id.new_version:
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The listener is attached only when the app is neither purchased nor has billing
        // available.
        if (!BillingHelper.isPurchased(this) && !BillingHelper.isBillingAvailable()) {
            final MenuItem item = menu.findItem(R.id.new_version);
            if (item != null) {
                final View actionView = item.getActionView();
                actionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
        }
        // Returning true keeps the menu shown after it has been prepared.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // Logs the call before starting the activity
    public static void startActivityLogged(Activity activity, Intent intent) {
        Log.d("AboutActivity", "Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
