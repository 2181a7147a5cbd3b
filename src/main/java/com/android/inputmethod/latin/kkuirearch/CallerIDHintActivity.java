/*
 * Dialog-only activity that logs a show event and offers to turn caller ID on. Accepting enables
 * it through CalldoradoManager, stores caller_id_is_manually_enabled as true in the default shared
 * preferences and logs an enable event. Cancel does nothing more, and any dismissal finishes the
 * activity.
 */
package com.android.inputmethod.latin.kkuirearch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.brinefen.keyboard.R;
import com.welveren.calldorado.CalldoradoManager;

import emoji.keyboard.emoticonkeyboard.extras.EventTracker;

/**
 * Shown after a call from an unknown number: offers to turn caller ID on.
 */
public class CallerIDHintActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventTracker.logEvent(this, "CallerID_hint_show");
        new AlertDialog.Builder(this)
                .setTitle(R.string.caller_id_hint_title)
                .setMessage(R.string.caller_id_hint_message)
                .setPositiveButton(R.string.caller_id_hint_enable, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CalldoradoManager.enableCalldorado(CallerIDHintActivity.this);
                        // apply writes the flag asynchronously, so the click does not wait on
                        // disk.
                        PreferenceManager.getDefaultSharedPreferences(CallerIDHintActivity.this).edit()
                                .putBoolean("caller_id_is_manually_enabled", true).apply();
                        EventTracker.logEvent(CallerIDHintActivity.this, "CallerID_hint_enable");
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Runs for both buttons and for back presses or outside taps, so the empty
                        // activity always closes with the dialog.
                        finish();
                    }
                })
                .show();
    }
}
