/*
 * Steers navigation inside the search results WebView and reports load outcomes to a
 * WebResultListener. URLs on the search results path, with or without a site-code host prefix, and
 * URLs carrying fr=yhs-invalid stay in the WebView. Any other link goes to the web preview, to
 * SearchActivity or to the external browser, depending on the share and preview settings. Errors
 * are kept in lastError and handed over when the page finishes.
 */
package com.yahoo.search.yhssdk.ui.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.yahoo.search.yhssdk.data.share.WebSearchResult;
import com.yahoo.search.yhssdk.util.SdkUtils;

public class SearchWebViewClient extends WebViewClient {

    private static final String TAG = "c";
    private Activity activity;
    private WebResultListener callback;
    /**
     * Null means the current load has had no error; onPageStarted resets it and onPageFinished
     * passes it on.
     */
    private String lastError = null;

    public SearchWebViewClient(final Activity activity, WebResultListener callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        lastError = null;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The progress bar is hidden before any decision, including for links that leave the
        // WebView.
        callback.hideProgressBar();
        if (url == null || url.equals("")) {
            // Returning true for a null or empty URL means nothing is loaded.
            return true;
        } else {
            // Loading a Yahoo search result page url.
            boolean isLoadingYahooResultUrl = false;
            String siteCode = TextUtils.isEmpty(SdkUtils.getYhsHostText(activity)) ? "" : SdkUtils.getYhsHostText(activity).toLowerCase() + ".";
            // The second check also accepts the host without a prefix, so both forms stay in the
            // WebView.
            if (url.contains(String.format("https://%ssearch.yahoo.com/yhs/mobile/search", siteCode))
                    || url.contains(String.format("https://%ssearch.yahoo.com/yhs/mobile/search", ""))) {
                isLoadingYahooResultUrl = true;
            }
             /* Let the WebView load Yahoo search result urls and urls containing fr=yhs-invalid;
                    any other page is opened elsewhere.
             */
            if (isLoadingYahooResultUrl || url.contains("fr=yhs-invalid")) {
                callback.showLoading();
                // False lets the WebView load the URL itself.
                return false;
            } else { // Click to other page
                // With sharing on, the link opens in the preview screen or as a web result.
                // Otherwise it goes to the external browser. In every case true keeps the WebView
                // on its page.
                if (SdkUtils.isShareEnabled(activity)) {
                    if (SdkUtils.isWebPreviewEnabled(activity)) {
                        SdkUtils.openWebPreview(activity, url);
                    } else {
                        WebSearchResult webSearchResult = new WebSearchResult(url);
                        SearchActivity.openWebResult(webSearchResult);
                    }
                } else {
                    SdkUtils.openInBrowser(activity, url);
                }
                return true;
            }
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // lastError is still null here when the page loaded without errors.
        callback.onPageLoaded(lastError);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        String networkErrorText = SdkUtils.getNetworkErrorText(activity);
        // Remember the error message to report it when the page has finished.
        lastError = description.contains("ERR_INTERNET_DISCONNECTED")
                ? SdkUtils.getNoInternetText(activity) : networkErrorText;
        Log.e(TAG, "onReceivedError: " + description);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The default WebViewClient handling cancels the load, so the page does not finish on a
        // certificate error.
        super.onReceivedSslError(view, handler, error);
        lastError = SdkUtils.getNetworkErrorText(activity);
        Log.e(TAG, "onReceivedSslError: " + error.toString());
    }
}
