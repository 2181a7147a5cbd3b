package com.brinefen.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.EditText;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.kkuirearch.KKEmojiSetupActivity;
import com.android.inputmethod.latin.kkuirearch.SplashActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

/**
 * The program's start in Robolectric: -Dshow=<activity class> shows another screen, -Dshow=<service class> the screen
 * that the service opens when the charger is plugged in; the PNG goes to target/.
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
        if (show.startsWith("keyboard")) {
            showKeyboard(show);
            return;
        }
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
            // Android always holds a sticky battery broadcast, which the charging screen reads.
            org.robolectric.RuntimeEnvironment.getApplication().sendStickyBroadcast(
                    new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100)
                            .putExtra("status", android.os.BatteryManager.BATTERY_STATUS_CHARGING));
            Class<?> c = Class.forName(show);
            Intent intent = null;
            if (android.app.Service.class.isAssignableFrom(c)) {
                // A screen that only its service opens (the lock screen): the service started, the charger plugged in.
                Robolectric.buildService(c.asSubclass(android.app.Service.class)).create().startCommand(0, 1);
                org.robolectric.RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
                settle();
                intent = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
                c = Class.forName(intent.getComponent().getClassName());
            }
            shown = Robolectric.buildActivity(c.asSubclass(Activity.class), intent).setup().visible().get();
            settle();
        }
        TestUtil.png(shown.getWindow().getDecorView(), show.isEmpty() ? "start" : shown.getClass().getSimpleName());
    }

    /** Moves the clock on while the pages' requests go to the local services and come back. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    /**
     * -Dshow=keyboard[:panel]: LatinIME over a focused text field, as the system binds it: the
     * service created, its input started on the field and its window shown; then the panel is
     * opened by the key the keyboard sends for it, or by its tab. Writes target/keyboard[_panel].png.
     */
    private static void showKeyboard(String show) throws Exception {
        String panel = show.contains(":") ? show.substring(show.indexOf(':') + 1) : "";
        android.content.SharedPreferences.Editor editor = android.preference.PreferenceManager
                .getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit();
        String prefs = System.getProperty("prefs", "");
        if (!prefs.isEmpty()) {
            // Settings as the pages save them, in Android's own preferences file format.
            try (java.io.InputStream in = new java.io.FileInputStream(prefs)) {
                for (java.util.Map.Entry<String, ?> e : com.android.internal.util.XmlUtils.readMapXml(in).entrySet()) {
                    Object v = e.getValue();
                    if (v instanceof Boolean) {
                        editor.putBoolean(e.getKey(), (Boolean) v);
                    } else if (v instanceof Integer) {
                        editor.putInt(e.getKey(), (Integer) v);
                    } else if (v instanceof Float) {
                        editor.putFloat(e.getKey(), (Float) v);
                    } else if (v instanceof Long) {
                        editor.putLong(e.getKey(), (Long) v);
                    } else {
                        editor.putString(e.getKey(), String.valueOf(v));
                    }
                }
            }
        }
        // The translation bar takes the top bar's place while translation is on.
        editor.putBoolean("top_bar_translation", panel.equals("translation"))
                // The pages of the top menu as someone who has seen its guide once sees them.
                .putBoolean("pref_top_menu_guide_shown", panel.equals("quickresponse") || panel.equals("clipboard"))
                .commit();
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = host.get();
        EditText field = new EditText(activity);
        field.setHint("Text field");
        activity.setContentView(field, new android.view.ViewGroup.LayoutParams(-1, -2));
        LatinIME ime = TestUtil.showKeyboard(host, field, activity.getPackageName());
        View input = ime.getWindow().getWindow().getDecorView();
        int[] codes = {-11, -34, -33, -14, -6, -28};
        String[] names = {"emoji", "sticker", "gif", "emoticon", "topmenu", "edit"};
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(panel)) {
                ime.onCodeInput(codes[i], -1, -1);
            }
        }
        if (panel.equals("art") || panel.equals("symbol")) {
            ime.onCodeInput(-11, -1, -1);
            input.findViewById(panel.equals("art") ? R.id.art_btn : R.id.symbol_btn).performClick();
        } else if (panel.equals("quickresponse") || panel.equals("clipboard")) {
            // With a text copied.
            ((android.content.ClipboardManager) ime.getSystemService(android.content.Context.CLIPBOARD_SERVICE))
                    .setPrimaryClip(android.content.ClipData.newPlainText("", "Copied text"));
            ime.onCodeInput(-6, -1, -1);
            ((ViewPager) input.findViewById(R.id.top_menu_view_pager).findViewById(R.id.viewpager))
                    .setCurrentItem(panel.equals("clipboard") ? 2 : 1);
        }
        settle();
        View screen = activity.getWindow().getDecorView();
        input.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screen.getHeight(), View.MeasureSpec.AT_MOST));
        input.layout(0, 0, input.getMeasuredWidth(), input.getMeasuredHeight());
        Bitmap b = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        screen.draw(canvas);
        canvas.translate(0, screen.getHeight() - input.getHeight());
        input.draw(canvas);
        TestUtil.png(b, panel.isEmpty() ? "keyboard" : "keyboard_" + panel);
    }
}
