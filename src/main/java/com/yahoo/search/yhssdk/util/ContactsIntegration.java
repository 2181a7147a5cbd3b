/*
 * Asks the user for the read-contacts permission when the app does not already hold it, and does
 * nothing once it is granted.
 */
package com.yahoo.search.yhssdk.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Contact suggestions read the address book: asks for that permission when the app lacks it.
 */
public final class ContactsIntegration {

    private static final int REQUEST_READ_CONTACTS = 7001;

    private ContactsIntegration() {
    }

    public static void init(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            // The request is asynchronous: the user's answer reaches the activity's
            // onRequestPermissionsResult, tagged with REQUEST_READ_CONTACTS.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS},
                    REQUEST_READ_CONTACTS);
        }
    }
}
