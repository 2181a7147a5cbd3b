/*
 * Turns the SDK's call features on or off by sending broadcasts addressed to the app's own
 * package. Enabling first sends an init broadcast. Only when the stored settings are not the
 * defaults does it then send a priority broadcast carrying each feature flag from them. Disabling
 * sends just the priority broadcast, with all ten flags false. Both methods use the same ten extra
 * keys, so a new flag must be added to both.
 */
package com.welveren.calldorado;

import android.content.Context;
import android.content.Intent;

import com.calldorado.Calldorado;
import com.calldorado.data.Setting;

public class CalldoradoManager {
    public static void enableCalldorado(Context context) {
        Intent init = new Intent();
        init.setAction("com.calldorado.android.intent.INITSDK");
        // setPackage limits delivery to receivers inside this application's package.
        init.setPackage(context.getApplicationContext().getPackageName());
        context.sendBroadcast(init);
        Setting startSettings = Calldorado.getSettings(context);
        // With default settings no priority broadcast is sent, so receivers keep whatever flags
        // they already apply.
        if (!startSettings.isDefault()) {
            Intent priIntent = new Intent();
            priIntent.setAction("com.calldorado.android.intent.PRIORITY");
            priIntent.putExtra("wic", startSettings.wic);
            priIntent.putExtra("wic_in_contacts", startSettings.wicInContacts);
            priIntent.putExtra("redial", startSettings.redial);
            priIntent.putExtra("redial_in_contacts", startSettings.redialInContacts);
            priIntent.putExtra("missed_call", startSettings.missedCall);
            priIntent.putExtra("missed_call_in_contacts", startSettings.missedCallInContacts);
            priIntent.putExtra("completed_call", startSettings.completedCall);
            priIntent.putExtra("completed_call_in_contacts",
                    startSettings.completedCallInContacts);
            priIntent.putExtra("location_enabled",
                    startSettings.locationEnabled);
            priIntent.putExtra("unknown_caller", startSettings.unknownCaller);
            priIntent.setPackage(context.getApplicationContext().getPackageName());
            context.sendBroadcast(priIntent);
        }
    }

    public static void disableCalldorado(Context context) {
        // Unlike enabling, no init broadcast is sent here; only the flags are switched off.
        Intent init = new Intent();
        init.setAction("com.calldorado.android.intent.PRIORITY");
        init.putExtra("wic", false);
        init.putExtra("wic_in_contacts", false);
        init.putExtra("redial", false);
        init.putExtra("redial_in_contacts", false);
        init.putExtra("missed_call", false);
        init.putExtra("missed_call_in_contacts", false);
        init.putExtra("completed_call", false);
        init.putExtra("completed_call_in_contacts", false);
        init.putExtra("location_enabled", false);
        init.putExtra("unknown_caller", false);
        init.setPackage(context.getApplicationContext().getPackageName());
        context.sendBroadcast(init);
    }
}
