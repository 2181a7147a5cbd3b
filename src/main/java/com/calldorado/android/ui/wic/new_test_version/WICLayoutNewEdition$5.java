package com.calldorado.android.ui.wic.new_test_version;

import android.view.View;

/**
 * Tap handler that removes the reminder dialog window when both the dialog and its window manager
 * exist. The layout's visibility is left unchanged.
 */
final class WICLayoutNewEdition$5 implements View.OnClickListener {

  WICLayoutNewEdition layout;

  WICLayoutNewEdition$5(final WICLayoutNewEdition layout) {
    this.layout = layout;
  }

  @Override
  public void onClick(View v) {
    try {
      if (layout.reminderWindowManager != null && layout.reminderDialog != null) {
        layout.reminderWindowManager.removeView(layout.reminderDialog);
      }
    } catch (IllegalStateException e) {
      e.printStackTrace();
    }
  }
}
