/*
 * Tracks the phone's call state for LockScreenService and, after a call ends, may open a caller ID
 * hint screen. Each change is written into the service's callState field, which the service's
 * receivers and handler read so they stay quiet during calls. Ringing and off-hook also set flags
 * on the service. On the return to idle, a non-premium user of one package below the caller ID
 * version can see CallerIDHintActivity at most twice. That is gated by remote config, a manual
 * opt-in preference and the caller's contact lookup.
 */
package emoji.keyboard.emoticonkeyboard.lockscreen;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.inputmethod.latin.kkuirearch.CallerIDHintActivity;
import com.welveren.firebase.config.MavlRemoteConfig;

import emoji.keyboard.emoticonkeyboard.R;
import emoji.keyboard.emoticonkeyboard.extras.EventLogger;

final class CallStateListener extends PhoneStateListener {
    final LockScreenService service;

    CallStateListener(LockScreenService lockScreenService) {
        service = lockScreenService;
    }

    @Override
    public final void onCallStateChanged(int i, String incomingNumber) {
        super.onCallStateChanged(i, incomingNumber);
        // Written before the switch so that every state, including ones not handled below, is
        // visible to the service's power, screen and memory checks.
        service.callState = i;
        switch (i) {
            case TelephonyManager.CALL_STATE_RINGING:
                service.wasRinging = true;
                // Ringing also sends UNLOCK_ACTION as a broadcast from the service's context.
                service.sendBroadcast(new Intent(LockScreenService.UNLOCK_ACTION));
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                service.wasOffHook = true;
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                if (!com.miriria.billing.BillingUtils.isPremiumUser(service)){
                    // An idle callback can arrive without any call, for example right after the
                    // listener is registered, so the hint is only considered once a ring or
                    // off-hook has been seen.
                    if (service.wasRinging || service.wasOffHook) {
                        int versionCode = EventLogger.getVersionCode(service);
                        if ("com.brinefen.keyboard".equals(service.getPackageName())
                                && versionCode < Integer.parseInt(service.getString(R.string.caller_id_added_version))){
                            SharedPreferences caller_id_sp = PreferenceManager.getDefaultSharedPreferences(service);
                            boolean is_caller_id_old_user_enable = MavlRemoteConfig.getInstane().getRemoteConfigRef().getBoolean(
                              "bool_caller_id_old_user_enable", "configns:firebase");
                            boolean caller_id_is_manually_enabled = caller_id_sp.getBoolean("caller_id_is_manually_enabled", false);
                            // With no stored time the default is now, so the interval is about 0
                            // and the first showing passes the interval check.
                            long caller_id_hint_time = caller_id_sp.getLong("caller_id_hint_time", System.currentTimeMillis());
                            long caller_id_show_interval = System.currentTimeMillis() - caller_id_hint_time;
                            int caller_id_show_count = caller_id_sp.getInt("caller_id_show_count", 0);
                            String from_number = EventLogger.getContactName(service, incomingNumber);
                            // Shows at most twice. Count 0 shows at once. Count 1 needs 86,400,000
                            // ms (24 h) since the first showing: first at T, skipped at T+23h,
                            // shown at T+25h. A count of 2 or more matches neither branch.
                            if (((caller_id_show_interval >= 0 && caller_id_show_count == 0) || (caller_id_show_interval >= 24 * 3600 * 1000 && caller_id_show_count == 1))
                                    && is_caller_id_old_user_enable
                                    && !caller_id_is_manually_enabled
                                    && TextUtils.isEmpty(from_number)) {
                                Intent intent = new Intent(service, CallerIDHintActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                service.startActivity(intent);
                                // The time and the incremented count are saved right after the
                                // launch, which moves the next call onto the 24-hour branch.
                                caller_id_sp.edit().putLong("caller_id_hint_time", System.currentTimeMillis()).apply();
                                caller_id_sp.edit().putInt("caller_id_show_count", caller_id_show_count + 1).apply();
                            }
                        }
                    }
                }
                break;
        }
    }
}
