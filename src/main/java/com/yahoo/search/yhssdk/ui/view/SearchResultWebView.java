/*
 * Provides a WebView for search result pages that turns on JavaScript in both XML-inflation
 * constructors, so pages that need scripts work wherever the layout uses it.
 */
package com.yahoo.search.yhssdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class SearchResultWebView extends WebView {

    public static final String TAG = "SearchResultWebView";

    public SearchResultWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initSettings();
    }

    public SearchResultWebView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initSettings();
    }

    /**
     * Both constructors call this, so each instance has the same settings.
     */
    private void initSettings() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
    }
}
