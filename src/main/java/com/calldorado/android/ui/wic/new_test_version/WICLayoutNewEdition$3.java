package com.calldorado.android.ui.wic.new_test_version;

import android.view.View;

/**
 * Tap handler that removes the SMS dialog window when both the dialog and its window manager
 * exist. The layout's visibility is left unchanged.
 */
final class WICLayoutNewEdition$3 implements View.OnClickListener {

  WICLayoutNewEdition layout;

  WICLayoutNewEdition$3(final WICLayoutNewEdition layout) {
    this.layout = layout;
  }

  @Override
  public void onClick(View v) {
    try {
      if (layout.smsWindowManager != null && layout.smsDialog != null) {
        layout.smsWindowManager.removeView(layout.smsDialog);
      }
    } catch (IllegalStateException e) {
      e.printStackTrace();
    }
  }
}
