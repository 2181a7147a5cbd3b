/*
 * Pairs one source's suggestion items with metadata, and the adapter files those items under the
 * metadata's group key.
 */
package com.yahoo.search.yhssdk.data;

import java.util.ArrayList;

/**
 * Items of one suggestion source together with their metadata.
 */
public final class SearchAssistResult {
    public ArrayList<? extends Object> items;

    ResultMeta metaData;

    public SearchAssistResult(ResultMeta metaData, ArrayList<? extends Object> items) {
        // Null metadata is refused here because the adapter reads the group key on each update.
        if (metaData == null) {
            throw new NullPointerException("MetaData can't be null");
        }
        this.items = items;
        this.metaData = metaData;
    }
}
