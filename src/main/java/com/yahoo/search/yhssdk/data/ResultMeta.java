package com.yahoo.search.yhssdk.data;

/**
 * Where a source's suggestions go in the list: groups show in ascending key order.
 */
public final class ResultMeta {
    public final int groupKey;

    public ResultMeta(int groupKey) {
        this.groupKey = groupKey;
    }
}
