/*
 * Mutable width and height pair, in doubles, for grid layout.
 */
package com.yahoo.search.yhssdk.ui.view.grid;

public final class Size {
    double width;
    double height;

    public Size(double w, double h) {
        width = w;
        height = h;
    }
}
