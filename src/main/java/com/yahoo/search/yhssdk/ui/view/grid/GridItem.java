/*
 * Holds an image's data together with its natural size and its size after scaling.
 */
package com.yahoo.search.yhssdk.ui.view.grid;

public final class GridItem {
    Object data;
    Size natural;
    Size scaled;

    public final void scaleTo(Size original, double d) {
        scaled = new Size(original.width * d, original.height * d);
    }
}
