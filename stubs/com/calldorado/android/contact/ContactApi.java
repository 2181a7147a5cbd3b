// Stand-in for the caller-ID SDK, which no registry serves: looks a number up in the phone's contacts.
package com.calldorado.android.contact;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

public class ContactApi {
    private static ContactApi instance;

    public static synchronized ContactApi getInstance() {
        if (instance == null) {
            instance = new ContactApi();
        }
        return instance;
    }

    public Contact findContact(Context context, String phoneNumber) {
        return findContactByNumber(context, phoneNumber);
    }

    public Contact findContactByNumber(Context context, String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return null;
        }
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[] {ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                Contact contact = new Contact();
                contact.id = cursor.getLong(0);
                contact.name = cursor.getString(1);
                return contact;
            }
        } catch (SecurityException e) {
            // Without the contacts permission no contact is found.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
