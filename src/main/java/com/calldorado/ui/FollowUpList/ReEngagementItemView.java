/*
 * Builds a re-engagement row in code: an image and a single header line side by side, a banner
 * image centred over the whole item, and a bottom divider. It repeats the row construction of the
 * follow-up item but has no description line. Unlike that view, it sets neither clickable nor a
 * selectable background. Callers fill the row through the getters, and getItemRow returns the view
 * itself as the row container.
 */
package com.calldorado.ui.FollowUpList;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import util.DimensionUtils;

import com.calldorado.android.XMLAttributes;

public class ReEngagementItemView extends FrameLayout {
    private ImageView imageView;
    private TextView textHeaderView;
    private ImageView bannerImageView;

    public ReEngagementItemView(Context context) {
        super(context);
        buildLayout();
    }

    public ReEngagementItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        buildLayout();
    }

    public ReEngagementItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildLayout();
    }

    private void buildLayout() {
        // Full width, content height; a parent that adds this view with its own params replaces
        // them.
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        //Setup root layout
        LinearLayout rootlayout = new LinearLayout(getContext());
        rootlayout.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        rootlayout.setOrientation(LinearLayout.HORIZONTAL);
        // Vertically centres the image and the header column against each other within the row.
        rootlayout.setGravity(Gravity.CENTER_VERTICAL);
        int padding = DimensionUtils.dpToPx(15, getContext().getApplicationContext());
        rootlayout.setPadding(padding, padding, padding, padding);

        //Setup image
        imageView = new ImageView(getContext());
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        imageView.setLayoutParams(imageParams);
        rootlayout.addView(imageView);

        //Setup text section
        LinearLayout textlayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The 30dp left margin separates the header text from the image.
        textParams.setMargins(DimensionUtils.dpToPx(30, getContext()), 0, 0, 0);
        textlayout.setLayoutParams(textParams);
        textlayout.setOrientation(LinearLayout.VERTICAL);

        //Setup textheader
        textHeaderView = new TextView(getContext());
        textHeaderView.setTextColor(XMLAttributes.getInstance(getContext()).listHeaderTextColor);
        // Header text is fixed at 16sp whatever XMLAttributes holds; only its colour comes from
        // there.
        textHeaderView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textHeaderView.setGravity(Gravity.LEFT);
        LinearLayout.LayoutParams textHeaderParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textHeaderView.setLayoutParams(textHeaderParams);
        textlayout.addView(textHeaderView);

        //add textlayout to rootlayout
        rootlayout.addView(textlayout);

        //ImageView banner
        bannerImageView = new ImageView(getContext());
        // The banner belongs to the outer FrameLayout, not to the row, so CENTER places it in the
        // middle of the whole item, where it can overlap the image and the text.
        FrameLayout.LayoutParams bannerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        bannerParams.gravity = Gravity.CENTER;
        bannerImageView.setLayoutParams(bannerParams);

        //Divider
        View divider = new View(getContext());
        // Divider height is the configured dividerHeight passed through dpToPx, and BOTTOM gravity
        // keeps it on the lower edge.
        FrameLayout.LayoutParams dividerparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DimensionUtils.dpToPx(XMLAttributes.getInstance(getContext()).dividerHeight, getContext()));
        dividerparams.gravity = Gravity.BOTTOM;
        divider.setLayoutParams(dividerparams);
        divider.setBackgroundColor(XMLAttributes.getInstance(getContext()).dividerColor);

        //Add root layout, banner image and divider to this
        addView(rootlayout);
        addView(bannerImageView);
        addView(divider);
    }

    /**
     * Returns this same frame, not a separate child view.
     */
    public FrameLayout getItemRow() {
        return this;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public TextView getTextHeaderView() {
        return textHeaderView;
    }

    public ImageView getBannerImageView() {
        return bannerImageView;
    }
}
