// Stand-in for the caller-ID SDK's call watcher, which no registry serves. It keeps what the host's
// INITSDK and PRIORITY broadcasts say, and when a call ends (the phone state goes idle) it starts
// the SDK's BannerLoadingService for the number, if the SDK was initialised and both the host's
// PRIORITY flags and the user's settings (Calldorado.getSettings) allow that kind of call screen.
package com.calldorado;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.calldorado.android.contact.Contact;
import com.calldorado.android.contact.ContactApi;
import com.calldorado.data.Setting;

import common.SdkManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallReceiver extends BroadcastReceiver {
    public static final String ACTION_INIT_SDK = "com.calldorado.android.intent.INITSDK";
    public static final String ACTION_PRIORITY = "com.calldorado.android.intent.PRIORITY";
    static final String PREFS = "calldorado.state";
    private static final String[] PRIORITY_KEYS = {"wic", "wic_in_contacts", "redial", "redial_in_contacts",
            "missed_call", "missed_call_in_contacts", "completed_call", "completed_call_in_contacts",
            "location_enabled", "unknown_caller"};

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences state = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String action = intent.getAction();
        if (ACTION_INIT_SDK.equals(action)) {
            // A new start drops the host's earlier PRIORITY flags; a PRIORITY that follows sets them again.
            SharedPreferences.Editor editor = state.edit().putBoolean("initialised", true);
            for (String key : PRIORITY_KEYS) {
                editor.remove("priority_" + key);
            }
            editor.apply();
        } else if (ACTION_PRIORITY.equals(action)) {
            SharedPreferences.Editor editor = state.edit();
            for (String key : PRIORITY_KEYS) {
                if (intent.hasExtra(key)) {
                    editor.putBoolean("priority_" + key, intent.getBooleanExtra(key, true));
                }
            }
            editor.apply();
        } else if (Intent.ACTION_NEW_OUTGOING_CALL.equals(action)) {
            state.edit().putString("number", intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER)).apply();
        } else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
            onPhoneState(context, state, intent.getStringExtra(TelephonyManager.EXTRA_STATE),
                    intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER));
        }
    }

    private void onPhoneState(Context context, SharedPreferences state, String phoneState, String number) {
        String last = state.getString("phone_state", TelephonyManager.EXTRA_STATE_IDLE);
        SharedPreferences.Editor editor = state.edit().putString("phone_state", phoneState);
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(phoneState)) {
            editor.putBoolean("incoming", true).putBoolean("answered", false).putString("number", number);
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(phoneState)) {
            if (TelephonyManager.EXTRA_STATE_IDLE.equals(last)) {
                // Off hook straight from idle is a call this phone made.
                editor.putBoolean("incoming", false);
                if (!TextUtils.isEmpty(number)) {
                    editor.putString("number", number);
                }
            }
            editor.putBoolean("answered", true);
        }
        editor.apply();
        if (TelephonyManager.EXTRA_STATE_IDLE.equals(phoneState) && !TelephonyManager.EXTRA_STATE_IDLE.equals(last)) {
            onCallEnded(context, state);
        }
    }

    private void onCallEnded(Context context, SharedPreferences state) {
        String number = state.getString("number", "");
        boolean incoming = state.getBoolean("incoming", false);
        boolean missed = incoming && !state.getBoolean("answered", false);
        Contact contact = ContactApi.getInstance().findContact(context, number);
        boolean inContacts = contact != null;
        String key = (missed ? "missed_call" : "completed_call") + (inContacts ? "_in_contacts" : "");
        Setting settings = Calldorado.getSettings(context);
        boolean userAllows = missed ? (inContacts ? settings.missedCallInContacts : settings.missedCall)
                : (inContacts ? settings.completedCallInContacts : settings.completedCall);
        if (!state.getBoolean("initialised", false) || !state.getBoolean("priority_" + key, true) || !userAllows) {
            return;
        }

        SdkManager.CallInfo callInfo = SdkManager.getInstance(context).getCallInfo();
        callInfo.phoneNumber = number == null ? "" : number;
        callInfo.incoming = incoming;

        Intent service = new Intent().setClassName(context.getPackageName(), "com.calldorado.android.ad.BannerLoadingService");
        service.putExtra("where2go", incoming ? 2 : 1);
        service.putExtra("zone", "aftercall");
        // The caller-ID screen's types: 2 is a completed call, 3 a missed one.
        service.putExtra("screen_type", missed ? 3 : 2);
        service.putExtra("isBusiness", false);
        service.putExtra("isInContacts", inContacts);
        service.putExtra("missedCall", missed);
        service.putExtra("isSearch", false);
        // There is no lookup server here: the search result is the number itself, named only when
        // it is a contact.
        try {
            JSONObject item = new JSONObject().put("phones", new JSONArray().put(new JSONObject().put("number", number)));
            if (inContacts) {
                item.put("name", contact.name);
            }
            service.putExtra("search", new JSONObject().put("items", new JSONArray().put(item)).toString());
        } catch (JSONException e) {
            // Not reached: the keys are fixed.
        }
        context.startService(service);
    }
}
