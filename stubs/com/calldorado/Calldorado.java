// Stand-in for the caller-ID SDK's entry point, which no registry serves: the SDK's call screens are
// not on this machine; its settings are kept in this app's preferences (every screen on until
// changed).
package com.calldorado;

import android.content.Context;
import android.content.SharedPreferences;

import com.calldorado.data.Setting;

public class Calldorado {
    static final String PREFS = "calldorado.settings";

    public static Setting getSettings(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return new Setting(prefs.getBoolean("wic", true), prefs.getBoolean("wic_in_contacts", true),
                prefs.getBoolean("redial", true), prefs.getBoolean("redial_in_contacts", true),
                prefs.getBoolean("missed_call", true), prefs.getBoolean("missed_call_in_contacts", true),
                prefs.getBoolean("completed_call", true), prefs.getBoolean("completed_call_in_contacts", true),
                prefs.getBoolean("location_enabled", true), prefs.getBoolean("unknown_caller", true));
    }
}
