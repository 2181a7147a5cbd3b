// Stand-in for the caller-ID SDK, which no registry serves: a row of five stars showing a score; a tap sets the score unless display-only.
package com.calldorado.ui.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class CustomRatingBar extends LinearLayout {
    public interface IRatingBarCallbacks {
        void onScoreChanged(float score);
    }

    private static final int STARS = 5;
    private Drawable starOn = new ColorDrawable(0xffffc107);
    private Drawable starOff = new ColorDrawable(0xffbdbdbd);
    private int starPadding;
    private boolean onlyForDisplay;
    private boolean halfStars;
    private float score;
    private IRatingBarCallbacks callbacks;

    public CustomRatingBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public void setStarOnResource(Drawable drawable) {
        starOn = drawable;
    }

    public Drawable getStarOnResource() {
        return starOn;
    }

    public void setStarOffResource(Drawable drawable) {
        starOff = drawable;
    }

    public Drawable getStarOffResource() {
        return starOff;
    }

    public void setStarPadding(int padding) {
        starPadding = padding;
    }

    public void setOnlyForDisplay(boolean onlyForDisplay) {
        this.onlyForDisplay = onlyForDisplay;
    }

    public void setHalfStars(boolean halfStars) {
        this.halfStars = halfStars;
    }

    public void setOnScoreChanged(IRatingBarCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = Math.max(0f, Math.min(STARS, halfStars ? Math.round(score * 2) / 2f : Math.round(score)));
        refreshStars();
    }

    public void setScore(Integer score) {
        setScore(score == null ? 0f : score.floatValue());
    }

    public void init() {
        initStars();
    }

    public void setupStars() {
        initStars();
    }

    public void build() {
        initStars();
    }

    public void initStars() {
        removeAllViews();
        for (int i = 0; i < STARS; i++) {
            final int value = i + 1;
            ImageView star = new ImageView(getContext());
            star.setPadding(starPadding, starPadding, starPadding, starPadding);
            if (!onlyForDisplay) {
                star.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setScore(value);
                        if (callbacks != null) {
                            callbacks.onScoreChanged(score);
                        }
                    }
                });
            }
            addView(star);
        }
        refreshStars();
    }

    private void refreshStars() {
        for (int i = 0; i < getChildCount(); i++) {
            ((ImageView) getChildAt(i)).setImageDrawable(i < score ? starOn : starOff);
        }
    }
}
