package com.yahoo.search.yhssdk.interfaces;

import com.yahoo.search.yhssdk.data.share.ImageSearchResult;
import com.yahoo.search.yhssdk.data.share.VideoSearchResult;
import com.yahoo.search.yhssdk.data.share.WebSearchResult;

/**
 * Set by the host app to receive the results the user picks.
 */
public interface ISearchResultClickListener {

    void onWebResultClicked(WebSearchResult result);

    void onImageResultClicked(ImageSearchResult result);

    void onVideoResultClicked(VideoSearchResult result);
}
