/*
 * Turns a numeric rating into a row of five filled or hollow star characters, drawn in the given
 * colour.
 */
package com.yahoo.search.yhssdk.ui.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A place's rating out of five, drawn as stars in the rating source's colour.
 */
public class RatingView extends TextView {

    private static final int MAX_STARS = 5;

    public RatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRating(float rating, int color) {
        // Rounds, then clamps to 0..5: 3.6 gives four filled stars and one hollow, and 7.1 gives
        // five.
        int stars = Math.max(0, Math.min(MAX_STARS, Math.round(rating)));
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < MAX_STARS; i++) {
            text.append(i < stars ? '\u2605' : '\u2606');
        }
        // A rating below 0.5 rounds to zero and clears the text instead of showing five hollow
        // stars.
        setText(stars == 0 ? "" : text.toString());
        setTextColor(color);
    }
}
