/*
 * Reacts to the screen on and off broadcasts that LockScreenService registers it for. It reads the
 * shared power_status preference and the service's callState, batteryLevel and launchCount. With
 * the lock screen off, turning the screen on while charging at low battery opens
 * EnableBoostChargeActivity, at most three times overall. With the lock screen on, turning the
 * screen off while charging opens CoolNewActivity. Premium users get neither, and neither opens
 * during a ringing or off-hook call.
 */
package emoji.keyboard.emoticonkeyboard.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import emoji.keyboard.emoticonkeyboard.cool.CoolNewActivity;

final class ScreenStateReceiver extends BroadcastReceiver {
    final LockScreenService service;

    ScreenStateReceiver(LockScreenService lockScreenService) {
        super();
        service = lockScreenService;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d("LockScreenService", "LockScreenService get action: " + action);
        boolean lockScreenEnabled = LockScreenService.isLockScreenEnabled(service);
        if (!com.miriria.billing.BillingUtils.isPremiumUser(context)) {
            final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            // Reloaded on every event so the service's counter matches what was last persisted.
            service.launchCount = sharedPreferences.getInt("launch_count", 0);
            boolean power_status = sharedPreferences.getBoolean("power_status", false);
            if (!lockScreenEnabled) {
                // Any action other than SCREEN_OFF counts here, which with this receiver's filter
                // means SCREEN_ON.
                if (power_status
                        && !action.equals(Intent.ACTION_SCREEN_OFF)
                        && service.callState != TelephonyManager.CALL_STATE_OFFHOOK
                        && service.callState != TelephonyManager.CALL_STATE_RINGING
                        && service.batteryLevel < 25
                        && service.launchCount < 3) {
                    service.launchCount++;
                    sharedPreferences.edit().putInt("launch_count", service.launchCount).apply();
                    Intent lockScreenEnableIntent = new Intent(context, EnableBoostChargeActivity.class);
                    lockScreenEnableIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    service.startActivity(lockScreenEnableIntent);
                }
            }
            else if (action.equals(Intent.ACTION_SCREEN_OFF) && power_status
                    && service.callState != TelephonyManager.CALL_STATE_OFFHOOK
                    && service.callState != TelephonyManager.CALL_STATE_RINGING) {
                try {
                    // Waits 500 ms on the delivering thread before the launch, as the power
                    // receiver in LockScreenService does.
                    Thread.sleep(500);
                } catch (Exception e) {
                }
                final Intent unlockIntent = new Intent();
                unlockIntent.setClass(service, CoolNewActivity.class);
                unlockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                service.startActivity(unlockIntent);
            }
        }
    }
}
