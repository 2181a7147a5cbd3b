/*
 * Wraps a WebView in the pull-to-refresh base and reports whether its page is scrolled to the top
 * or to the end.
 */
package com.android.inputmethod.latin.kkuirearch.views.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView that can be pulled at the top and at the end of its page.
 */
public class PullToRefreshWebView extends PullToRefreshBase<WebView> {

    public PullToRefreshWebView(Context context) {
        super(context);
    }

    public PullToRefreshWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public WebView createRefreshableView(Context context, AttributeSet attrs) {
        return new WebView(context, attrs);
    }

    @Override
    public boolean isReadyForPullDown() {
        return getRefreshableView().getScrollY() == 0;
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean isReadyForPullUp() {
        WebView webView = getRefreshableView();
        // Scales the page's content height into view pixels: 1000 at scale 1.5 gives 1500.
        float contentHeight = webView.getContentHeight() * webView.getScale();
        // With 1500 and a view 600 high, the end is reached at scrollY 900; a page shorter than
        // the view is always at its end.
        return webView.getScrollY() >= Math.floor(contentHeight) - webView.getHeight();
    }
}
