/*
 * Runnable that, when run, sets the dialog window's soft input state to visible and then asks the
 * input method to show itself for the given EditText.
 */
package com.android.inputmethod.latin.kkuirearch.utils;

import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.android.inputmethod.latin.kkuirearch.views.materialdialogs.MaterialDialog;

public final class ShowKeyboardRunnable implements Runnable {
    final MaterialDialog dialog;
    final InputMethodManager inputMethodManager;
    final EditText editText;

    public ShowKeyboardRunnable(
            ToolbarSettings owner,
            MaterialDialog dialog,
            InputMethodManager inputMethodManager,
            EditText editText) {
        this.dialog = dialog;
        this.inputMethodManager = inputMethodManager;
        this.editText = editText;
    }

    @Override
    public final void run() {
        // 4 is WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE.
        this.dialog.getWindow().setSoftInputMode(4);
        // 2 is InputMethodManager.SHOW_FORCED.
        this.inputMethodManager.showSoftInput(this.editText, 2);
    }
}
