/*
 * Builds a list row in code: an image on the left, a header line above a description line to its
 * right, and a thin divider along the bottom edge. Each constructor runs buildLayout, so every
 * instance gets the same child tree. Callers fill the row through the three getters instead of
 * inflating a layout. Colours, description size and divider height are read from the shared
 * XMLAttributes instance when the view is created.
 */
package com.calldorado.ui.FollowUpList;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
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

public class FollowUpListItemView extends FrameLayout {

    private ImageView imageView;
    private TextView textHeaderView;
    private TextView textDescriptionView;

    public FollowUpListItemView(Context context) {
        super(context);
        buildLayout();
    }

    public FollowUpListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        buildLayout();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public FollowUpListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildLayout();
    }

    private void buildLayout() {
        // Gives the row full width and content height. A parent that adds this view with its own
        // params replaces these.
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        // Together with setClickable below, the selectable background gives the whole row
        // pressed-state feedback when touched.
        DimensionUtils.setSelectableBackground(getContext(), this);

        //Setup root layout
        this.setClickable(true);
        LinearLayout rootlayout = new LinearLayout(getContext());
        rootlayout.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        rootlayout.setOrientation(LinearLayout.HORIZONTAL);
        // CENTER_VERTICAL aligns the image and the text column on the row's middle when their
        // heights differ.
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
        // MATCH_PARENT inside a horizontal LinearLayout makes the text column take the width left
        // over after the image and the 30dp left margin.
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textParams.setMargins(DimensionUtils.dpToPx(30, getContext()), 0, 0, 0);
        textlayout.setLayoutParams(textParams);
        textlayout.setOrientation(LinearLayout.VERTICAL);

        //Setup textheader
        textHeaderView = new TextView(getContext());
        textHeaderView.setTextColor(XMLAttributes.getInstance(getContext()).listHeaderTextColor);
        // The header size is fixed at 16sp; only its colour comes from XMLAttributes.
        textHeaderView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textHeaderView.setGravity(Gravity.LEFT);
        LinearLayout.LayoutParams textHeaderParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textHeaderView.setLayoutParams(textHeaderParams);
        textlayout.addView(textHeaderView);

        //setup textdescription
        textDescriptionView = new TextView(getContext());
        textDescriptionView.setTextColor(XMLAttributes.getInstance(getContext()).itemTextColor);
        // The single-argument setTextSize reads the value in scaled pixels (sp).
        textDescriptionView.setTextSize(XMLAttributes.getInstance(getContext()).itemTextSize);
        textDescriptionView.setGravity(Gravity.LEFT);
        // The description reuses the header's LayoutParams object, so both text views share one
        // instance and any change to it affects both.
        textDescriptionView.setLayoutParams(textHeaderParams);
        textlayout.addView(textDescriptionView);

        //add textlayout to rootlayout
        rootlayout.addView(textlayout);

        //Divider
        View divider = new View(getContext());
        // The divider is a direct child of this FrameLayout, not of the row, so BOTTOM gravity
        // pins it to the bottom edge across the full width, over the row's padding.
        FrameLayout.LayoutParams dividerparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DimensionUtils.dpToPx(XMLAttributes.getInstance(getContext()).dividerHeight, getContext()));
        dividerparams.gravity = Gravity.BOTTOM;
        divider.setLayoutParams(dividerparams);
        divider.setBackgroundColor(XMLAttributes.getInstance(getContext()).dividerColor);

        //Add root layout and divider to this
        addView(rootlayout);
        addView(divider);

    }

    /**
     * These getters return the child views created in buildLayout; they are set once any
     * constructor has returned.
     */
    public ImageView getImageView() {
        return imageView;
    }

    public TextView getTextHeaderView() {
        return textHeaderView;
    }

    public TextView getTextDescriptionView() {
        return textDescriptionView;
    }
}
