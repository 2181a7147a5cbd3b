package com.miriria.umeng;

import services.LocalServices;

/**
 * The Application of every Robolectric run (Robolectric takes "Test" + the manifest's Application
 * class from the test classes): it starts the local replacement of the web services and points the
 * code at it before the app starts, so that no run calls an outside address.
 */
public class TestGoogleAnalyticsApp extends GoogleAnalyticsApp {
    @Override
    public void onCreate() {
        LocalServices.start();
        super.onCreate();
    }
}
