// Stand-in for the caller-ID SDK, which no registry serves: looks a number up in the phone's contacts.
package com.calldorado.android.contact;

public class ContactApiSdk5 extends ContactApi {
    private static ContactApiSdk5 instance;

    public static synchronized ContactApiSdk5 getInstance() {
        if (instance == null) {
            instance = new ContactApiSdk5();
        }
        return instance;
    }
}
