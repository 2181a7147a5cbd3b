package com.calldorado.android.ui.wic.new_test_version;

import android.view.View;

import common.ActionReporter;
import common.ReminderTask;
import common.WicController;

import com.calldorado.ui.Dialogs.DialogHandler;

/**
 * Callbacks for the reminder dialog. Both paths show the layout again and remove the dialog
 * window. Setting a reminder also starts the reminder task, closes the controller and reports the
 * action.
 */
final class WICLayoutNewEdition$4 implements DialogHandler.ReminderCallback {

  WICLayoutNewEdition layout;

  WICLayoutNewEdition$4(final WICLayoutNewEdition layout) {
    this.layout = layout;
  }

  @Override
  public void onReminderSet(long time) {
    // The task is created first, so it gets the caller number and search as they are at this
    // moment.
    new ReminderTask(layout.context, layout.callerPhoneNumber, time, layout.search).execute();
    layout.setVisibility(View.VISIBLE);
    try {
      if (layout.reminderWindowManager != null && layout.reminderDialog != null) {
        layout.reminderWindowManager.removeView(layout.reminderDialog);
      }
    } catch (IllegalStateException e) {
      e.printStackTrace();
    }
    // The dialog is removed before the controller closes.
    WicController.getInstance(layout.context).close();
    ActionReporter.report(layout.context.getApplicationContext());
  }

  @Override
  public void onCancel() {
    layout.setVisibility(View.VISIBLE);
    try {
      if (layout.reminderWindowManager != null && layout.reminderDialog != null) {
        layout.reminderWindowManager.removeView(layout.reminderDialog);
      }
    } catch (IllegalStateException e) {
      e.printStackTrace();
    }
  }
}
