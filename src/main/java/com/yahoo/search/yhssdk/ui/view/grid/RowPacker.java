/*
 * Lays out a batch of GridItems in justified rows and mutates each item's scaled size. Every item
 * is first scaled to the target height. Items are then gathered left to right into rows by
 * accumulated width. Finally each row is rescaled so its widths plus the padding gaps equal the
 * container width.
 */
package com.yahoo.search.yhssdk.ui.view.grid;

import java.util.ArrayList;

public final class RowPacker {

    // Splits the items into rows of at least two, then scales each row so it exactly fills the container width.
    public static ArrayList<Row> pack(ArrayList<GridItem> gridItems, double containerWidth, double targetHeight, double padding) {
        ArrayList<Row> rows = new ArrayList<>();
        Row currentRow = new Row();
        rows.add(currentRow);
        double sw = 0;
        for (GridItem item : gridItems) {
            double s = targetHeight / item.natural.height;
            item.scaleTo(item.natural, s);
            double totalWidth = sw + item.scaled.width;
            double neededSpace = (totalWidth - containerWidth);
            // A new row starts only when the current row holds two or more items and the new item
            // overflows by at least the gap left before it. With width 1000 and 800 used, a
            // 300-wide item overflows by 100, less than the 200 gap, so it stays and the row
            // reaches 1100.
            if (sw != 0
                    && !(neededSpace <= 0)
                    && !(neededSpace < (containerWidth - sw))
                    && currentRow.items.size() >= 2) {
                currentRow = new Row();
                rows.add(currentRow);
                sw = item.scaled.width;
            } else {
                sw = totalWidth;
            }
            currentRow.items.add(item);
        }
        // A trailing row with a single item is merged into the previous one.
        if ((rows.size() > 1) && (currentRow.items.size() < 2)) {
            rows.get(rows.size() - 2).items.addAll(currentRow.items);
            rows.remove(rows.size() - 1);
        }
        for (Row row : rows) {
            double totalWidth = 0;
            for (GridItem item : row.items) {
                totalWidth += item.scaled.width;
            }
            double paddingSpace = padding * (row.items.size() - 1);
            // With width 1000, padding 10 and a three-item row totalling 1100, s is 980 / 1100 ≈
            // 0.891, so the widths sum to 980 and heights of 200 become about 178.
            double s = (containerWidth - paddingSpace) / totalWidth;
            for (GridItem item : row.items) {
                item.scaleTo(item.scaled, s);
            }
        }
        return rows;
    }
}
