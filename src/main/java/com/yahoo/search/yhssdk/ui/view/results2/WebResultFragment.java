/*
 * Shows web search results by loading a search page into a SearchResultWebView, with the progress
 * bar following the page-load progress. onResume builds the URL from the "search_query" argument
 * and records the start time. SearchWebViewClient then reports back through the WebResultListener
 * methods. onPageLoaded either shows the page and logs a page_view event with the load time, or
 * hides the web view and shows the error text. The query field starts as an empty SuggestionQuery,
 * so the logging methods have a query object even before onResume replaces it.
 */
package com.yahoo.search.yhssdk.ui.view.results2;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yahoo.android.logger.Event;
import com.yahoo.android.logger.Logger;
import com.yahoo.search.yhssdk.R;
import com.yahoo.search.yhssdk.data.SuggestionQuery;
import com.yahoo.search.yhssdk.settings.SdkSettingsStore;
import com.yahoo.search.yhssdk.ui.view.SearchResultWebView;
import com.yahoo.search.yhssdk.ui.view.SearchWebViewClient;
import com.yahoo.search.yhssdk.ui.view.WebResultListener;
import com.yahoo.search.yhssdk.util.SdkUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * The WebResultsFragment to display the webresults in the webview.
 */

public final class WebResultFragment extends BaseResultsFragment implements WebResultListener {
    private SearchResultWebView webView;
    private SuggestionQuery query = new SuggestionQuery("");
    /**
     * Wall-clock time of the last loadUrl call. onPageLoaded subtracts it to get queryLoadTime.
     */
    private long loadStartTime;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onResume() {

        super.onResume();
        if (getArguments() != null) {
            SuggestionQuery q = getArguments().getParcelable("search_query");
            // An empty query loads nothing and only hides the progress bar.
            if (!TextUtils.isEmpty(q.queryText)) {
                query = q;
                loadStartTime = System.currentTimeMillis();
                // webView is assigned in onCreateView, which the fragment lifecycle runs before
                // onResume.
                webView.loadUrl(getLoadableUrl());
            } else {
                setProgressVisibility(View.INVISIBLE);
            }
        }
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.yssdk_fragment_web, container, false);
        webView = (SearchResultWebView) view.findViewById(R.id.yssdk_webview);
        errorView = (TextView) view.findViewById(R.id.content_error);
        progressBar = (ProgressBar) view.findViewById(R.id.yssdk_progress);
        scrollView = (NestedScrollView) view.findViewById(R.id.webScrollView);
        styleProgressBar();

        WeakReference<Activity> activity = new WeakReference<Activity>(getActivity());
        // The client reports page events back to this fragment through the WebResultListener
        // methods below.
        webView.setWebViewClient(new SearchWebViewClient(activity.get(), this));
        // show the page load progress in the progress bar
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(final WebView view, final int newProgress) {

                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
                // Only a value of exactly 100 hides the bar; lower values just move it.
                if (newProgress == 100) {
                    setProgressVisibility(View.INVISIBLE);
                }
            }
        });

        return view;
    }

    // return the url that will be loaded in the webviewcontroller
    private String getLoadableUrl() {

        Uri uri;
        // With no displayText, a search URL is built from the query text. Otherwise displayText is
        // parsed as a complete URL and loaded as is.
        if (TextUtils.isEmpty(query.displayText)) {
            String host = SdkUtils.getYhsHostText(webView.getContext());
            Uri.Builder builder = new Uri.Builder();
            // A non-empty host value becomes a subdomain (host "uk" gives uk.search.yahoo.com);
            // otherwise plain search.yahoo.com is used. Uri.Builder percent-encodes each
            // parameter, so the query "red shoes" is sent as p=red%20shoes.
            builder.scheme("https")
                    .authority(!TextUtils.isEmpty(host) ? host + ".search.yahoo.com" : "search.yahoo.com")
                    .path("/yhs/mobile/search")
                    .appendQueryParameter("hspart", SdkSettingsStore.getHsPart())
                    .appendQueryParameter("hsimp", SdkSettingsStore.getHsImp())
                    .appendQueryParameter("p", query.queryText);
            uri = builder.build();
        } else {
            uri = Uri.parse(query.displayText).buildUpon().build();
        }
        return uri.toString();
    }

    @Override
    public void showLoading() {

        super.setProgressVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgressBar() {

        // Logs a "click" event built from the settings' hspart value and type, tagged with the
        // current query text.
        Event.Builder event = new Event.Builder(
                SdkSettingsStore.getHsPart(),
                SdkSettingsStore.getType(),
                "click");

        event.setQuery(query.queryText);

        logEvent(event);
    }

    private static void logEvent(final Event.Builder builder) {

        Logger.getInstance().fireEvent(builder.build());
    }

    @Override
    public void onPageLoaded(final String error) {

        if (error == null) {
            webView.setVisibility(View.VISIBLE);
            // The scroll container is reset to the top, so a newly loaded page does not open at
            // the previous scroll offset.
            scrollView.scrollTo(0, 0);
            Event.Builder event = new Event.Builder(
                    SdkSettingsStore.getHsPart(),
                    SdkSettingsStore.getType(),
                    "page_view");

            event.setQuery(query.queryText);

            // add more params if necessary
            HashMap<String, String> extras = new HashMap<>();
            // Elapsed milliseconds since loadUrl, stored as a string: a page finishing 1200 ms
            // after loading started gives "1200".
            extras.put("queryLoadTime", "" + (System.currentTimeMillis() - loadStartTime));
            event.setExtras(extras);

            logEvent(event);
        } else {
            webView.setVisibility(View.GONE);
            // On error the web view is removed from layout, and showError hides the progress bar
            // and scroll view before showing the message.
            super.showError(error);
        }

    }
}
