package com.yahoo.search.yhssdk.ui.view.grid;

import java.util.ArrayList;

public final class Row implements Comparable {
    ArrayList<GridItem> items = new ArrayList();
    public int startIndex;

    // Rows are ordered by the range of item indices they cover; overlapping ranges compare equal.
    @Override
    public final int compareTo(Object another) {
        Row otherRow = (Row) another;
        // End index is inclusive, so an empty row ends at startIndex - 1.
        int rowEndIndex = startIndex + items.size() - 1;
        int otherRowEndIndex = otherRow.startIndex + otherRow.items.size() - 1;
        // For example, rows 0..2 and 3..5 give -1, while 0..2 and 2..4 give 0.
        if (rowEndIndex < otherRow.startIndex) {
            return -1;
        } else if (otherRowEndIndex < startIndex) {
            return 1;
        } else {
            return 0;
        }
    }
}
