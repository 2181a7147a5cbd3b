/*
 * Shows one web page in its own screen with a toolbar, a progress bar and back, forward and share
 * buttons. The starting URL comes from the launching intent's extras and is loaded in onCreate.
 * The inner WebViewClient sends store links to apps, shows the error view when a load fails, and
 * puts the page title and host in the toolbar. It also records each followed URL in the url field,
 * which share uses when the WebView has no URL. The Chrome client updates the progress bar and the
 * title.
 */
package com.yahoo.search.yhssdk.ui.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.yahoo.search.yhssdk.R;
import com.yahoo.search.yhssdk.util.SdkUtils;

import java.util.List;

public class WebPreviewActivity extends AppCompatActivity {

    private static final String TAG = "WebPreviewActivity";

    /**
     * Holds the start URL, then each URL that the WebView is allowed to load.
     */
    private String url;
    WebView webView;
    private ProgressBar progressBar;
    private TextView errorView;
    private Toolbar toolbar;
    private Button backButton;
    private Button forwardButton;
    private Button shareButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Without extras, url stays null.
            url = bundle.getString("com.yahoo.search.yhssdk.weburl");
        }
        setContentView(R.layout.yssdk_activity_web_preview);
        // Retrieve layout items
        progressBar = (ProgressBar) findViewById(R.id.yssdk_progress);
        errorView = (TextView) findViewById(R.id.content_error);

        shareButton = (Button) findViewById(R.id.yssdk_share);
        // The listener reads webView only on a click, after onCreate has assigned it further down.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing is done by whoever listens for this local broadcast. It carries the
                // current url and page title, then this screen closes. The url is the one the
                // WebView currently shows, falling back to the last known url when it has none.
                Intent intent = new Intent("yssdk_web_share_url");
                String currentUrl = webView.getUrl();
                intent.putExtra("com.yahoo.search.yhssdk.weburl",
                        currentUrl != null ? currentUrl : url);
                intent.putExtra("com.yahoo.search.yhssdk.webtitle", webView.getTitle());
                LocalBroadcastManager.getInstance(WebPreviewActivity.this).sendBroadcast(intent);
                WebPreviewActivity.this.finish();
            }
        });

        webView = (WebView) findViewById(R.id.yssdk_web_preview);
        webView.setWebChromeClient(new PreviewChromeClient());
        webView.setWebViewClient(new PreviewWebViewClient());
        webView.loadUrl(url);

        toolbar = (Toolbar) findViewById(R.id.web_preview_activity_toolbar);
        // The title is cleared after the toolbar becomes the action bar, so the first page title
        // set by the clients takes its place.
        setSupportActionBar(toolbar);
        toolbar.setTitle("");
        backButton = (Button) toolbar.findViewById(R.id.yssdk_preview_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webView.goBack();
            }
        });
        forwardButton = (Button) toolbar.findViewById(R.id.yssdk_preview_forward);
        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webView.goForward();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwarding the pause and resume calls pauses and resumes the WebView's processing
        // together with the screen.
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    final class PreviewWebViewClient extends WebViewClient {
        @Override
        public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Handle intent uri.
            if (url.startsWith("market://") || url.startsWith("amzn://")) {
                Context context = webView.getContext();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                List<ResolveInfo> matchingActivities = context.getPackageManager().
                        queryIntentActivities(intent, 0);
                // An empty result means no app can take the link; a toast is shown instead. Both
                // branches return true, so the WebView does not try to load the link.
                if (matchingActivities.size() > 0) {
                    context.startActivity(intent);
                    return true;
                } else {
                    Toast.makeText(context, SdkUtils.getLocalizedString(WebPreviewActivity.this,
                            R.string.yssdk_link_not_supported), Toast.LENGTH_SHORT).show();
                    return true;
                }
            }
            // For a normal link the progress bar shows, the toolbar reads the loading text until a
            // title arrives, and the URL is stored as the share fallback.
            progressBar.setVisibility(ProgressBar.VISIBLE);
            toolbar.setTitle(SdkUtils.getLocalizedString(WebPreviewActivity.this,
                    R.string.yssdk_loading));
            toolbar.setSubtitle("");
            WebPreviewActivity.this.url = url;
            return false; // Let the WebView handle the url.
        }

        @Override
        public final void onReceivedError(WebView webView, int errorCode, String description,
                                          String failingUrl) {
            super.onReceivedError(webView, errorCode, description, failingUrl);
            // The error text replaces the WebView; the next onPageStarted shows the WebView again.
            errorView.setText(SdkUtils.getNetworkErrorText(WebPreviewActivity.this));
            errorView.setVisibility(TextView.VISIBLE);
            WebPreviewActivity.this.webView.setVisibility(WebView.GONE);
        }

        @Override
        public final void onReceivedSslError(WebView webView, SslErrorHandler handler,
                                             SslError error) {
            super.onReceivedSslError(webView, handler, error);
            errorView.setText(SdkUtils.getNetworkErrorText(WebPreviewActivity.this));
            errorView.setVisibility(TextView.VISIBLE);
            WebPreviewActivity.this.webView.setVisibility(WebView.GONE);
        }

        @Override
        public final void onPageStarted(WebView webView, String url, Bitmap favIcon) {
            super.onPageStarted(webView, url, favIcon);
            // Clear web view error
            errorView.setVisibility(TextView.GONE);
            // Without this, an error from an earlier page would keep hiding a new page that loads
            // correctly.
            WebPreviewActivity.this.webView.setVisibility(WebView.VISIBLE);
        }

        @Override
        public final void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            String hostName = SdkUtils.getHostName(url);
            // On host r.search.yahoo.com the toolbar is left as it is, so that page's title and
            // host are never shown.
            if (!hostName.equals("r.search.yahoo.com")) {
                toolbar.setTitle(WebPreviewActivity.this.webView.getTitle());
                toolbar.setSubtitle(hostName);
            }
            progressBar.setVisibility(ProgressBar.GONE);
        }
    }

    final class PreviewChromeClient extends WebChromeClient {
        @Override
        public final void onProgressChanged(WebView webView, int newProgress) {
            // newProgress runs from 0 to 100 and fills the progress bar.
            progressBar.setProgress(newProgress);
        }

        @Override
        public final void onReceivedTitle(WebView webView, String title) {
            // This can set the title before onPageFinished runs, using the same host rule.
            String hostName = SdkUtils.getHostName(webView.getUrl());
            if (!hostName.equals("r.search.yahoo.com")) {
                toolbar.setTitle(WebPreviewActivity.this.webView.getTitle());
                toolbar.setSubtitle(hostName);
            }
        }
    }
}
