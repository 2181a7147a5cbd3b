/*
 * Single callback that receives the video result the user selected.
 */
package com.yahoo.search.yhssdk.interfaces;

import com.yahoo.search.yhssdk.data.share.VideoSearchResult;

public interface VideoClickListener {

    void onVideoSelected(VideoSearchResult video);
}
