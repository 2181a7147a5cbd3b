package com.yahoo.search.yhssdk.interfaces;

import com.yahoo.search.yhssdk.data.share.ImageSearchResult;
import com.yahoo.search.yhssdk.data.share.VideoSearchResult;

/**
 * Told when an image or a video of the result tabs is picked.
 */
public interface ImageClickListener {

    void onImageSelected(ImageSearchResult result);

    void onVideoSelected(VideoSearchResult result);
}
