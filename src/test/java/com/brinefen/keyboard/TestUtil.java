package com.brinefen.keyboard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Binder;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;
import com.android.inputmethod.latin.LatinIME;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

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

    /**
     * LatinIME over the host's text field, focused, bound and shown as the system does it: the service created,
     * its input started on the field for the app of this package, and its window shown.
     */
    public static LatinIME showKeyboard(ActivityController<Activity> host, EditText field, String packageName) {
        field.requestFocus();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        host.windowFocusChanged(true);
        LatinIME ime = Robolectric.buildService(LatinIME.class).create().get();
        InputMethod method = (InputMethod) ime.onCreateInputMethodInterface();
        // The window token the system gives (attachToken needs a display area Robolectric lacks).
        IBinder token = new Binder();
        ReflectionHelpers.setField(ime, "mToken", token);
        ReflectionHelpers.callInstanceMethod(ime.getWindow(), "setToken", ClassParameter.from(IBinder.class, token));
        EditorInfo info = new EditorInfo();
        InputConnection connection = field.onCreateInputConnection(info);
        info.packageName = packageName;
        method.startInput(connection, info);
        ime.showWindow(true);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        return ime;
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
