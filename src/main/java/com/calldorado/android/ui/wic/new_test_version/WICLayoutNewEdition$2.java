package com.calldorado.android.ui.wic.new_test_version;

import android.view.View;

import common.ActionReporter;
import common.DimensionUtils;
import common.WicController;

import com.calldorado.ui.Dialogs.DialogHandler;

/**
 * Callbacks for the SMS dialog. Both paths show the layout again and remove the dialog window.
 * Choosing a message also closes the controller, reports the action and sends the SMS.
 */
final class WICLayoutNewEdition$2 implements DialogHandler.SMSCallback {

  WICLayoutNewEdition layout;

  WICLayoutNewEdition$2(final WICLayoutNewEdition layout) {
    this.layout = layout;
  }

  @Override
  public void onSmsChosen(String message) {
    layout.setVisibility(View.VISIBLE);
    try {
      // The null checks skip a dialog or window manager that was never set. Only
      // IllegalStateException is caught.
      if (layout.smsWindowManager != null && layout.smsDialog != null) {
        layout.smsWindowManager.removeView(layout.smsDialog);
      }
    } catch (IllegalStateException e) {
      e.printStackTrace();
    }
    // The controller closes and the action is reported before the SMS goes to the stored caller
    // number.
    WicController.getInstance(layout.context).close();
    ActionReporter.report(layout.context.getApplicationContext());
    DimensionUtils.sendSms(layout.context, layout.callerPhoneNumber, message);
  }

  @Override
  public void onCancel() {
    layout.setVisibility(View.VISIBLE);
    try {
      if (layout.smsWindowManager != null && layout.smsDialog != null) {
        layout.smsWindowManager.removeView(layout.smsDialog);
      }
    } catch (IllegalStateException e) {
      e.printStackTrace();
    }
  }
}
