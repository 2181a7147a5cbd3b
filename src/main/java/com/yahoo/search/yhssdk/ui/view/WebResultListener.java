package com.yahoo.search.yhssdk.ui.view;

/**
 * Told by the web results' client when a link is followed, a search page loads and a page
 * finishes (with the error text, or null).
 */
public interface WebResultListener {

    void hideProgressBar();

    void showLoading();

    void onPageLoaded(String error);
}
