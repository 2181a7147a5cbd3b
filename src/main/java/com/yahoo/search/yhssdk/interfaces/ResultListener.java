package com.yahoo.search.yhssdk.interfaces;

import com.yahoo.search.yhssdk.data.SearchAssistResult;

/**
 * Receives the result or the error of a search request.
 */
public interface ResultListener {

    void onResult(SearchAssistResult result);

    void onError(int errorCode, String errorMessage);
}
