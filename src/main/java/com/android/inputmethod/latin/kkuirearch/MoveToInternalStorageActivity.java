/*
 * Dialog-only activity that logs a show event and asks the user to move the app to internal
 * storage. The positive button opens the system app details page for this package, where the move
 * is done; cancel does nothing more. Any dismissal finishes the activity.
 */
package com.android.inputmethod.latin.kkuirearch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.brinefen.keyboard.R;

import emoji.keyboard.emoticonkeyboard.extras.EventTracker;

/**
 * The keyboard is installed on external storage, where the system may not start it: asks the
 * user to move the app to internal storage from its details page.
 */
public class MoveToInternalStorageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventTracker.logEvent(this, "Move_To_Internal_Prompt_Show");
        new AlertDialog.Builder(this)
                .setTitle(R.string.move_to_internal_title)
                .setMessage(R.string.move_to_internal_message)
                .setPositiveButton(R.string.move_to_internal_open, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A "package" URI holding this app's package name selects its own details
                        // page.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", getPackageName(), null));
                        // NEW_TASK starts the settings page in a task of its own, apart from this
                        // activity, which finishes as the dialog closes.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                })
                .show();
    }
}
