package com.miriria.umeng;

import com.bumptech.glide.Glide;
import java.lang.reflect.Field;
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
        // Each test's app stands for a new process: Glide's singleton would keep an earlier test's cache folder.
        // Glide's lock is held until the app has set Glide up, so that a thread left from an earlier test
        // loading an image meanwhile waits instead of setting Glide up first.
        synchronized (Glide.class) {
            try {
                Field glide = Glide.class.getDeclaredField("glide");
                glide.setAccessible(true);
                glide.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            super.onCreate();
        }
    }
}
