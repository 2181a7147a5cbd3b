package com.brinefen.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import com.android.inputmethod.latin.kkuirearch.KKEmojiSetupActivity;
import com.android.inputmethod.latin.kkuirearch.SplashActivity;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

/**
 * The program's start in Robolectric: -Dshow=<activity class> shows another screen; the PNG goes to target/.
 * The Application is TestGoogleAnalyticsApp, which starts the local replacement of the web services first,
 * so the online pages load their content from it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        // Frames run only as the clock is moved on, so that the screens' endless animations can't spin.
        ShadowChoreographer.setPaused(true);
        String show = System.getProperty("show", "");
        Activity shown;
        if (show.isEmpty()) {
            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            Intent next = shadowOf(splash).getNextStartedActivity();
            assertEquals(KKEmojiSetupActivity.class.getName(), next.getComponent().getClassName());
            shown = Robolectric.buildActivity(KKEmojiSetupActivity.class, next).setup().visible().get();
            settle();
            DrawerLayout drawer = shown.findViewById(R.id.drawer_layout);
            assertTrue(drawer.isDrawerOpen(android.view.Gravity.START));
        } else {
            shown = Robolectric.buildActivity(Class.forName(show).asSubclass(Activity.class)).setup().visible().get();
            settle();
        }
        View v = shown.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        String name = show.isEmpty() ? "start" : show.substring(show.lastIndexOf('.') + 1);
        try (FileOutputStream o = new FileOutputStream("target/" + name + ".png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }

    /** Moves the clock on while the pages' requests go to the local services and come back. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }
}
