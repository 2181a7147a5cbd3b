/*
 * Draws a two-tab bar in code: two equal-width halves, each a clickable area with a bold centered
 * title and a colored indicator strip along its bottom. The selection lives in leftSelected, which
 * starts on the left tab. A click on the unselected half flips it, then updateTabColors recolors
 * both titles and swaps which indicator is visible, and the OnTabBarClickCallback is notified if
 * one was set. Clicking the half that is already selected changes nothing and fires no callback.
 */
package com.calldorado.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import core.DimensionUtils;
import core.LocalizedStrings;

import com.calldorado.android.XMLAttributes;

public class TabBarView extends LinearLayout {

    private TextView leftTabText = null;
    private TextView rightTabText = null;
    private View leftIndicator = null;
    private View rightIndicator = null;

    /**
     * True while the left tab is selected; it starts true, so the first updateTabColors call shows
     * the left tab as selected.
     */
    private boolean leftSelected = true;
    /**
     * Null until setOnTabBarClickCallback is called; clicks still switch tabs while it is null,
     * but they notify no one.
     */
    private OnTabBarClickCallback clickCallback = null;

    public TabBarView(Context context) {
        super(context);
        this.initLayout(context);
    }

    public TabBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initLayout(context);
    }

    /**
     * The three-argument LinearLayout constructor exists from API 11 on.
     */
    @TargetApi(11)
    public TabBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initLayout(context);
    }

    private void initLayout(Context context) {
        // The height is tabBarHeight minus dpToPx(2) plus dpToPx(tabIndicatorHeight), with that
        // sum passed through dpToPx once more.
        setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                DimensionUtils.dpToPx(XMLAttributes.getInstance(context).tabBarHeight - DimensionUtils
                        .dpToPx(2, context) + DimensionUtils
                        .dpToPx(XMLAttributes.getInstance(context).tabIndicatorHeight, context), context)));
        setOrientation(LinearLayout.HORIZONTAL);
        setBackgroundColor(XMLAttributes.getInstance(context).tabBarBackgroundColor);

        RelativeLayout leftLayout = new RelativeLayout(context);
        // Width 0 with weight 1 on both halves splits the bar evenly, e.g. a 720 px bar into two
        // 360 px tabs.
        LinearLayout.LayoutParams leftLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        leftLayoutParams.weight = 1.0f;
        leftLayout.setLayoutParams(leftLayoutParams);
        leftLayout.setClickable(true);
        DimensionUtils.applyTouchFeedback(context, leftLayout);

        leftTabText = new TextView(context);
        RelativeLayout.LayoutParams leftTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        leftTextParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        leftTabText.setLayoutParams(leftTextParams);
        leftTabText.setGravity(Gravity.CENTER);
        leftTabText.setTypeface(null, Typeface.BOLD);
        leftTabText.setText(LocalizedStrings.getInstance().firstTabTitle);
        leftTabText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, XMLAttributes.getInstance(context).tabTextSize);
        leftLayout.addView(leftTabText);

        leftIndicator = new View(context);
        // Strip of tabIndicatorHeight dp along the bottom of the half, colored tabIndicatorColor;
        // afterwards only its visibility changes.
        RelativeLayout.LayoutParams leftIndicatorParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DimensionUtils.dpToPx(XMLAttributes.getInstance(context).tabIndicatorHeight, context));
        leftIndicatorParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        leftIndicator.setLayoutParams(leftIndicatorParams);
        leftIndicator.setBackgroundColor(XMLAttributes.getInstance(context).tabIndicatorColor);
        leftLayout.addView(leftIndicator);

        // RIGHT TAB
        RelativeLayout rightLayout = new RelativeLayout(context);
        LinearLayout.LayoutParams rightLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        rightLayoutParams.weight = 1.0f;
        rightLayout.setLayoutParams(rightLayoutParams);
        rightLayout.setClickable(true);
        DimensionUtils.applyTouchFeedback(context, rightLayout);

        rightTabText = new TextView(context);
        RelativeLayout.LayoutParams rightTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rightTextParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        rightTabText.setLayoutParams(rightTextParams);
        rightTabText.setGravity(Gravity.CENTER);
        rightTabText.setText(LocalizedStrings.getInstance().secondTabTitle);
        rightTabText.setTypeface(null, Typeface.BOLD);
        rightTabText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, XMLAttributes.getInstance(context).tabTextSize);
        rightLayout.addView(rightTabText);

        rightIndicator = new View(context);
        RelativeLayout.LayoutParams rightIndicatorParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DimensionUtils.dpToPx(XMLAttributes.getInstance(context).tabIndicatorHeight, context));
        rightIndicatorParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        rightIndicator.setLayoutParams(rightIndicatorParams);
        rightIndicator.setBackgroundColor(XMLAttributes.getInstance(context).tabIndicatorColor);
        rightLayout.addView(rightIndicator);

        // Add to main view
        this.addView(leftLayout);
        this.addView(rightLayout);

        // Called only after all four text and indicator views exist, since it dereferences each of
        // them.
        updateTabColors(context);

        // Clicks while the left tab is already selected are ignored; otherwise the listener
        // selects it, recolors, and then calls onLeftTabClick.
        leftLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (leftSelected == false) {
                    leftSelected = true;
                    updateTabColors(context);

                    if (clickCallback != null) {
                        clickCallback.onLeftTabClick();
                    }
                }
            }
        });

        rightLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (leftSelected == true) {
                    leftSelected = false;
                    updateTabColors(context);

                    if (clickCallback != null) {
                        clickCallback.onRightTabClick();
                    }
                }
            }
        });

        DimensionUtils.setRippleBackground(context, leftLayout, true);
        DimensionUtils.setRippleBackground(context, rightLayout, true);
    }

    /**
     * The selected title gets tabSelectedTextColor and its indicator is VISIBLE. The other title
     * gets tabUnselectedTextColor and its indicator is INVISIBLE rather than GONE.
     */
    private void updateTabColors(Context context) {
        if (leftSelected) {
            leftTabText.setTextColor(XMLAttributes.getInstance(context).tabSelectedTextColor);
            rightTabText.setTextColor(XMLAttributes.getInstance(context).tabUnselectedTextColor);
            leftIndicator.setVisibility(View.VISIBLE);
            rightIndicator.setVisibility(View.INVISIBLE);
        } else {
            leftTabText.setTextColor(XMLAttributes.getInstance(context).tabUnselectedTextColor);
            rightTabText.setTextColor(XMLAttributes.getInstance(context).tabSelectedTextColor);
            leftIndicator.setVisibility(View.INVISIBLE);
            rightIndicator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces any earlier callback; passing null stops notifications but leaves tab switching in
     * place.
     */
    public void setOnTabBarClickCallback(OnTabBarClickCallback callback) {
        clickCallback = callback;
    }

    public interface OnTabBarClickCallback {
        void onLeftTabClick();
        void onRightTabClick();
    }
}
