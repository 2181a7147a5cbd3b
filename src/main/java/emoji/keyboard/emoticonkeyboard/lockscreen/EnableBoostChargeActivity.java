/*
 * Exists only to host one dialog. It logs that the prompt was shown; the Enable button turns the
 * lock screen preference on and logs that choice, while Cancel changes nothing. Every way the
 * dialog closes also ends the activity.
 */
package emoji.keyboard.emoticonkeyboard.lockscreen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;

import emoji.keyboard.emoticonkeyboard.R;
import emoji.keyboard.emoticonkeyboard.extras.EventLogger;

/**
 * Asks a user who charges with a low battery to turn the charging lock screen on.
 */
public class EnableBoostChargeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventLogger.logEvent(this, "BOOST_CHARGE_PROMPT_SHOW");
        new AlertDialog.Builder(this)
                .setTitle(R.string.boost_charge_prompt_title)
                .setMessage(R.string.boost_charge_prompt_message)
                .setPositiveButton(R.string.boost_charge_prompt_enable, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // apply saves the flag asynchronously, so the click returns without
                        // waiting on the disk write.
                        PreferenceManager.getDefaultSharedPreferences(EnableBoostChargeActivity.this).edit()
                                .putBoolean(LockScreenService.LOCK_SCREEN_ENABLED_KEY, true).apply();
                        EventLogger.logEvent(EnableBoostChargeActivity.this, "BOOST_CHARGE_ENABLED");
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Runs after Enable, Cancel, Back or a tap outside alike, so no empty
                        // activity is left on screen.
                        finish();
                    }
                })
                .show();
    }
}
