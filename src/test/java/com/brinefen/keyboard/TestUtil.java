package com.brinefen.keyboard;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.FileOutputStream;
import java.io.IOException;
import org.robolectric.RuntimeEnvironment;

/** The few helpers that test classes of several packages share. */
public final class TestUtil {
    private TestUtil() {
    }

    /** Draws the view (at least 1x1) to target/<name>.png. */
    public static void png(View v, String name) throws IOException {
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        png(b, name);
    }

    /** Writes the picture to target/<name>.png. */
    public static void png(Bitmap b, String name) throws IOException {
        try (FileOutputStream o = new FileOutputStream("target/" + name + ".png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }

    /** Whether the app has sent a broadcast with this action. */
    public static boolean sent(String action) {
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }
}
