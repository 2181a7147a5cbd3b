package com.android.inputmethod.keyboard.internal;

import android.graphics.Canvas;

/**
 * Something PreviewPlacerView draws over the keyboard, such as a key preview.
 */
public interface PreviewElement {
    /** Places the element relative to the keyboard's top-left corner, given in pixels. */
    void layout(int leftMargin, int topMargin);

    /** The placer view has left the window; drop what only drawing needs. */
    void detach();

    void draw(Canvas canvas);
}
