package com.yahoo.search.yhssdk.history;

import com.yahoo.search.yhssdk.interfaces.ComparableSearchItem;

/**
 * One stored search: the query, the source it was made from (web, trending, apps, contacts) and
 * when. Newer entries rank first.
 */
public final class HistoryEntry implements ComparableSearchItem {
    public final String query;
    public final String source;
    public final long time;

    public HistoryEntry(String query, String source, long time) {
        this.query = query;
        this.source = source;
        this.time = time;
    }

    @Override
    public int compareTo(ComparableSearchItem another) {
        if (!(another instanceof HistoryEntry)) {
            return 0;
        }
        long otherTime = ((HistoryEntry) another).time;
        return time > otherTime ? -1 : (time == otherTime ? 0 : 1);
    }
}
