package com.android.inputmethod.latin.kkuirearch.utils;

import android.app.Activity;
import android.view.inputmethod.InputMethodManager;

import com.android.inputmethod.latin.kkuirearch.views.materialdialogs.MaterialDialog;
import com.android.inputmethod.latin.kkuirearch.views.materialdialogs.MaterialDialog.MaterialDialogCallback;

/**
 * Dialog callback that, on a positive click, sets the activity window's soft input state to always
 * hidden and then hides the keyboard using the dialog content view's window token.
 */
public final class ThemePreviewCallback implements MaterialDialogCallback {
    public ThemePreviewCallback(ToolbarSettings toolbarSettings, Activity activity,
                          InputMethodManager inputMethodManager) {
        this.owner = toolbarSettings;
        this.activity = activity;
        this.inputMethodManager = inputMethodManager;
    }


    final ToolbarSettings owner;
    final Activity activity;
    final InputMethodManager inputMethodManager;

    @Override
    public final void onPositive(MaterialDialog dialog) {
        // 3 is WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN.
        activity.getWindow().setSoftInputMode(3);
        // Flag 0 hides the keyboard without any HIDE_* condition.
        this.inputMethodManager.hideSoftInputFromWindow(dialog.contentView.getWindowToken(),
                0);
    }

    /**
     * A negative click leaves the keyboard state unchanged.
     */
    @Override
    public final void onNegative(MaterialDialog dialog) {
    }
}
