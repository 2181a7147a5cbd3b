/*
 * Wraps an externally supplied ad view in a full-width row: a horizontally centered LinearLayout
 * container sized to its content, on an adBannerBackgroundColor background, with a divider of
 * dividerHeight pinned to the bottom edge. The list adapters get the container through
 * getAdviewContainer, then clear it and add the ad view themselves.
 */
package com.calldorado.ui.FollowUpList;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import core.DimensionUtils;

import com.calldorado.android.XMLAttributes;

public class BannerViewSimple extends FrameLayout {

    private LinearLayout adContainer = null;

    /**
     * Returns the container created in initLayout; it starts empty until a caller adds the ad
     * view.
     */
    public LinearLayout getAdviewContainer() {
        return this.adContainer;
    }

    public BannerViewSimple(Context context) {
        super(context);
        this.initLayout(context);
    }

    public BannerViewSimple(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initLayout(context);
    }

    public BannerViewSimple(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initLayout(context);
    }

    private void initLayout(Context context) {
        setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        this.setBackgroundColor(XMLAttributes.getInstance(context).adBannerBackgroundColor);

        adContainer = new LinearLayout(context);
        // Centers an ad view narrower than the row horizontally.
        adContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams adContainerLayout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        View border = new View(getContext());
        FrameLayout.LayoutParams borderParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                DimensionUtils.dpToPx(XMLAttributes.getInstance(getContext()).dividerHeight, getContext()));
        borderParams.gravity = Gravity.BOTTOM;
        border.setLayoutParams(borderParams);
        border.setBackgroundColor(XMLAttributes.getInstance(getContext()).dividerColor);

        // The container is added before the divider, so the divider draws over the bottom of the
        // ad.
        this.addView(adContainer, adContainerLayout);
        this.addView(border, borderParams);
    }
}
