package com.calldorado.android.ui.wic.new_test_version;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import common.DimensionUtils;
import common.Logger;
import common.ResourceUtils;
import common.ToggleAnimator;
import common.ViewProxy;

import com.calldorado.android.XMLAttributes;

/**
 * Builds the round toggle image once anchorView has been laid out, because its position depends on
 * the layout's width and height.
 */
final class WICLayoutNewEdition$6 implements ViewTreeObserver.OnGlobalLayoutListener {

  WICLayoutNewEdition layout;

  WICLayoutNewEdition$6(final WICLayoutNewEdition layout) {
    this.layout = layout;
  }

  @Override
  public void onGlobalLayout() {


    int yPos = 20;
    int xPos = layout.getWidth() / 2;
    yPos = layout.getHeight() - (DimensionUtils.convertDpToPx(yPos, layout.context));


    Logger.debug(WICLayoutNewEdition.TAG, "X: " + xPos + ", Y:" + yPos);


    int imageSize = 14;
    // 14 dp of padding on every side of the bitmap sets the size of the round background.
    int padding = (DimensionUtils.convertDpToPx(imageSize, layout.context));
    ViewGroup.LayoutParams rlParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    layout.toggleImage = new ImageView(layout.context);
    layout.toggleImage.setImageBitmap(ResourceUtils.getBitmap(layout.context, 11));
    layout.toggleImage.setPadding(padding, padding, padding, padding);

    GradientDrawable shape = new GradientDrawable();
    shape.setShape(GradientDrawable.OVAL);
    shape.setColor(XMLAttributes.getInstance(layout.context).themeColor);
    layout.toggleImage.setBackgroundDrawable(shape);

    layout.addView(layout.toggleImage, rlParams);


    // The new image has not been measured yet, so the width logged here is typically 0.
    Logger.debug(WICLayoutNewEdition.TAG, "imv.getWidth()/2 " + layout.toggleImage.getWidth() / 2);


    // Translations go through the proxy where the platform requires it
    float translationX = (float) (layout.getWidth() / 2) - DimensionUtils.convertDpToPx(20, layout.context);
    if (ViewProxy.needsProxy) {
      ViewProxy.wrap(layout.toggleImage).setTranslationX(translationX);
    } else {
      layout.toggleImage.setTranslationX(translationX);
    }
    // The child starts at the top-left corner, so the image sits 20 dp left of the horizontal
    // centre and 40 dp above the bottom edge.
    float translationY = (float) (layout.getHeight()) - DimensionUtils.convertDpToPx(40, layout.context);
    if (ViewProxy.needsProxy) {
      ViewProxy.wrap(layout.toggleImage).setTranslationY(translationY);
    } else {
      layout.toggleImage.setTranslationY(translationY);
    }

    DimensionUtils.prepareViewForTouch(layout.toggleImage);

    layout.toggleImage.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Collapsing leaves the layout parameters as they are. Expanding resets the width to
        // MATCH_PARENT and the height to collapsedHeight.
        if (layout.expanded) {

          layout.contactView.setWicContactView(false);
          layout.quickActionView.setVisibility(View.GONE);
          ToggleAnimator.animate(layout.toggleImage, false);

          layout.expanded = false;

        } else {
          ViewGroup.LayoutParams lp = layout.getLayoutParams();
          lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
          lp.height = layout.collapsedHeight;

          layout.setLayoutParams(lp);
          layout.invalidate();

          layout.contactView.setWicContactView(true);
          layout.quickActionView.setVisibility(View.VISIBLE);
          ToggleAnimator.animate(layout.toggleImage, true);

          layout.expanded = true;


        }
      }
    });
    // The listener must come off the observer it was registered on. Otherwise it stays and adds
    // another toggle image on every layout pass.
    layout.anchorView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
  }
}
