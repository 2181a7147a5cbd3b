/*
 * Pull-to-refresh web view that exposes a bridge object to page scripts under the name "ptr". Each
 * readiness check asks the page to run the matching script function and then reports the current
 * value of an atomic flag. createRefreshableView installs the bridge on the WebView that the base
 * class builds.
 */
package com.android.inputmethod.latin.kkuirearch.views.pulltorefresh.extras;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.android.inputmethod.latin.kkuirearch.views.pulltorefresh.PullToRefreshWebView;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Pull-to-refresh web view that runs the page's isReadyForPullDown / isReadyForPullUp scripts.
 */
public class PullToRefreshWebView2 extends PullToRefreshWebView {

	/**
	 * Both flags start false, and the readiness checks only read them.
	 */
	private final AtomicBoolean readyForPullDown = new AtomicBoolean(false);
	private final AtomicBoolean readyForPullUp = new AtomicBoolean(false);

	private PtrBridge bridge;

	public PullToRefreshWebView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Object exposed to the page's scripts as "ptr". */
	final class PtrBridge {
	}

	@SuppressWarnings("deprecation")
	@Override
	public final WebView createRefreshableView(Context context, AttributeSet attrs) {

		WebView wv = super.createRefreshableView(context, attrs);
		// The bridge is kept in a field as well as being registered, so the view holds its own
		// reference to it.
		bridge = new PtrBridge();
		wv.addJavascriptInterface(bridge, "ptr");

		return wv;
	}

	@Override
	public final boolean isReadyForPullDown() {
		WebView webView = getRefreshableView();
		// loadUrl only schedules the script, so the returned value is the flag as it stands now,
		// not the script's answer to this call.
		webView.loadUrl("javascript:isReadyForPullDown();");
		return readyForPullDown.get();
	}

	@Override
	public final boolean isReadyForPullUp() {
		WebView webView = getRefreshableView();
		webView.loadUrl("javascript:isReadyForPullUp();");
		return readyForPullUp.get();
	}

}
