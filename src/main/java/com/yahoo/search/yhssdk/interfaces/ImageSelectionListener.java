/*
 * Single callback that receives the image result the user selected.
 */
package com.yahoo.search.yhssdk.interfaces;

import com.yahoo.search.yhssdk.data.share.ImageSearchResult;

public interface ImageSelectionListener {

    void onImageSelected(ImageSearchResult image);
}
