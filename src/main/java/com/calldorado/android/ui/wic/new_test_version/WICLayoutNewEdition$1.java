package com.calldorado.android.ui.wic.new_test_version;

import android.view.View;
import android.view.ViewTreeObserver;

import common.ToggleAnimator;

/**
 * Collapses the layout after the next layout pass and hides the toggle. It removes itself so it
 * runs once.
 */
final class WICLayoutNewEdition$1 implements ViewTreeObserver.OnGlobalLayoutListener {

  WICLayoutNewEdition layout;

  WICLayoutNewEdition$1(final WICLayoutNewEdition layout) {
    this.layout = layout;
  }

  @Override
  public void onGlobalLayout() {

    layout.invalidate();

    layout.contactView.setWicContactView(false);
    layout.quickActionView.setVisibility(View.GONE);
    ToggleAnimator.animate(layout.toggleImage, false);
    layout.toggleImage.setVisibility(View.GONE);


    layout.backgroundLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
  }
}
