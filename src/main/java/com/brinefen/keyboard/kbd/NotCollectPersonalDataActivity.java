/*
 * A one-time notice screen: OK stores IS_POP_ONCE as true, closes the screen and opens the
 * keyboard setup dialog if the keyboard is not yet the selected input method.
 */
package com.brinefen.keyboard.kbd;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.android.inputmethod.latin.setup.SetupActivity;
import com.brinefen.keyboard.R;

import emoji.keyboard.emoticonkeyboard.kbd.KeyboardSetupDialogActivity;

public class NotCollectPersonalDataActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_personal_info_reminder_layout);
        setFinishOnTouchOutside(false);
    }

    public void onOKClick(View v) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        sp.edit().putBoolean("IS_POP_ONCE", true).apply();
        finish();
        // finish() only schedules closing, so the code below still runs and can start the setup
        // activity.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (!SetupActivity.isKeyboardSelected(this, inputMethodManager)) {
            Intent intent = new Intent(this, KeyboardSetupDialogActivity.class);
            startActivity(intent);
        }
    }
}
