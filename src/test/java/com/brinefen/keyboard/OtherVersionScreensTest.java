/*
 * Starts the app's screens, receivers, widget and lock screen service through Robolectric the way
 * the platform starts them, then checks the views they fill, the preferences they write, the
 * intents they start or broadcast, and the events they post. setUp gives each test the application
 * and its default preferences, and it pauses the Choreographer so frames run only when the clock
 * moves. After each step that posts work, the idle helper advances the main looper by 100 ms.
 * Actions and assertions alternate inside each test, so the order of steps matters.
 */
package com.brinefen.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.widget.GridView;
import android.widget.TextView;
import com.android.inputmethod.latin.kkuirearch.FeedbackActivity;
import com.android.inputmethod.latin.kkuirearch.ImojiSearchActivity;
import com.android.inputmethod.latin.kkuirearch.KKEmojiSetupActivity;
import com.android.inputmethod.latin.kkuirearch.adapters.ImojiSearchAdapter;
import com.android.inputmethod.latin.kkuirearch.utils.ImojiStorage;
import com.brinefen.keyboard.app.setting.AboutActivity;
import com.brinefen.keyboard.app.setup.PushWindowActivity;
import com.brinefen.keyboard.app.setup.UpgradeAppWithinActivity;
import com.brinefen.keyboard.entity.NewVersionInfo;
import com.brinefen.keyboard.entity.PushData;
import com.brinefen.keyboard.event.CompulsoryUpgradeEvent;
import com.brinefen.keyboard.kbd.SydaRexAppWidgetProvider;
import com.brinefen.keyboard.theme.ThemeReceiver;
import com.sydarex.emoji.keyboard.lockscreen.LockScreenActivity;
import com.sydarex.emoji.keyboard.lockscreen.LockScreenService;
import emoji.keyboard.emoticonkeyboard.resources.ThemeResources;
import io.imoji.sdk.objects.Imoji;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

/** The other version's screens, receivers and widget, started as Android starts them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OtherVersionScreensTest {
    /**
     * Both fields are set in setUp before each test; prefs is the default preferences file that
     * the screens and receivers read and write.
     */
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // With the Choreographer paused, animation frames run only as the looper clock advances,
        // so repeating animations cannot keep the looper busy without end.
        ShadowChoreographer.setPaused(true);
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    /**
     * Advances the main looper clock by 100 ms and runs the tasks and broadcast deliveries that
     * fall due in that span.
     */
    private static void idle() {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /**
     * Casts the view with this id to TextView and returns its text; a missing id gives a
     * NullPointerException and a view of another type gives a ClassCastException.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void pushWindowShowsTheMessageAndItsButtonOpensTheLink() {
        PushData push = new PushData();
        push.mTitle = "Emoji keyboard";
        push.mVersionName = "5.0";
        // The contents are separated by ';'; the screen is expected to show each part on its own
        // line and to prefix the version name with "V".
        push.mContents = "New themes;Faster typing";
        push.mPackageName = app.getPackageName();
        push.mUpdateLink = "market://details?id=" + app.getPackageName();
        Intent intent = new Intent(app, PushWindowActivity.class).putExtra(PushData.PUSH_DATA, push);
        Activity a = Robolectric.buildActivity(PushWindowActivity.class, intent).setup().get();
        assertEquals("Emoji keyboard", text(a, R.id.push_window_title));
        assertEquals("V5.0", text(a, R.id.push_version_name));
        assertEquals("New themes\nFaster typing", text(a, R.id.push_window_contents));
        assertEquals(a.getString(R.string.push_in_app_action_update_btn), text(a, R.id.push_in_activity_action_btn));
        // The action button must start an ACTION_VIEW intent whose data is the update link, here a
        // store URI for this app's package.
        a.findViewById(R.id.push_in_activity_action_btn).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(push.mUpdateLink, open.getDataString());
        // The close button only finishes the screen; isFinishing turns true right after the click.
        a.findViewById(R.id.push_close_btn).performClick();
        assertTrue(a.isFinishing());
    }

    /**
     * Collects the events that EventBus delivers to onEvent while this object is registered; only
     * the compulsory upgrade test registers it.
     */
    private final List<Object> events = new ArrayList<>();

    /**
     * EventBus finds this method by its annotation and parameter type, and by default it runs on
     * the posting thread, so the event is already in the list when the click returns.
     */
    @Subscribe
    public void onEvent(CompulsoryUpgradeEvent event) {
        events.add(event);
    }

    @Test
    public void compulsoryUpgradeOpensTheStoreAndTellsSubscribers() {
        Parcel p = Parcel.obtain();
        p.writeString("New themes;Faster typing");
        // The parcel holds only the what's-new text; it is rewound to position 0 so that
        // createFromParcel reads from the start.
        p.setDataPosition(0);
        NewVersionInfo info = NewVersionInfo.CREATOR.createFromParcel(p);
        Intent intent = new Intent(app, UpgradeAppWithinActivity.class)
                .putExtra("upgrade_info", info).putExtra("isCompulsoryUpgrading", true);
        // The subscriber is registered before the screen is built so no event is missed, and it is
        // unregistered in finally so that a failed assertion does not leave it on the shared
        // default bus.
        EventBus.getDefault().register(this);
        try {
            Activity a = Robolectric.buildActivity(UpgradeAppWithinActivity.class, intent).setup().get();
            assertEquals("New themes\nFaster typing", text(a, R.id.upgrade_whats_new_contents_tv));
            // Opening the compulsory screen must store false under is_show_update_dialog; because
            // the default here is true, the assertion also fails if the key was never written.
            assertFalse(prefs.getBoolean("is_show_update_dialog", true));
            // Back can't skip the choice.
            a.onBackPressed();
            assertFalse(a.isFinishing());
            // The update button opens the store page, finishes the screen and posts exactly one
            // CompulsoryUpgradeEvent.
            a.findViewById(R.id.upgrade_update_btn).performClick();
            assertEquals("market://details?id=" + app.getPackageName(), shadowOf(a).getNextStartedActivity().getDataString());
            assertTrue(a.isFinishing());
            assertEquals(1, events.size());
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }

    @Test
    public void widgetUpdateMakesItsImageOpenTheMainScreen() {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // Widget id 7 is bound to the provider first, so the update broadcast refers to a widget
        // whose views the shadow manager can return.
        shadowOf(manager).bindAppWidgetId(7, new ComponentName(app, SydaRexAppWidgetProvider.class));
        // What Android sends when the widget is placed.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setPackage(app.getPackageName()).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {7}));
        // Idling delivers the broadcast, which lets the provider set the views for id 7 before
        // they are looked up.
        idle();
        // The click fires the image's pending intent, and the activity it starts is recorded on
        // the application's shadow, not the widget's.
        shadowOf(manager).getViewFor(7).findViewById(R.id.widgetImage).performClick();
        idle();
        assertEquals(KKEmojiSetupActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** A theme package whose resources hold a preview_img drawable. */
    private void installThemePackage(final String pkg) {
        // Registers a bare package with the shadow package manager so that lookups by this name
        // succeed.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        final Resources own = app.getResources();
        // ShadowPackageManager.resources maps a package name to the Resources returned for it;
        // this subclass shares the app's assets, metrics and configuration, maps only the theme's
        // preview_img name to the app's default preview drawable, and returns 0, meaning not
        // found, for every other name.
        ShadowPackageManager.resources.put(pkg, new Resources(own.getAssets(), own.getDisplayMetrics(), own.getConfiguration()) {
            @Override
            public int getIdentifier(String name, String defType, String defPackage) {
                return (pkg + ":drawable/preview_img").equals(name) ? R.drawable.local_theme_default_preview : 0;
            }
        });
    }

    /** Android's package broadcasts reach the manifest's receiver (Robolectric matches no data scheme). */
    private void receive(Intent intent) {
        // The receiver is called directly with the app as context, and the looper is then idled so
        // that any broadcasts and preference work it posts finish before the assertions.
        new ThemeReceiver().onReceive(app, intent);
        idle();
    }

    @Test
    public void themePackageInstallAndRemovalKeepTheThemeListAndTheChosenTheme() {
        String pkg = "com.sydarex.emoji.keyboard.theme.blue";
        installThemePackage(pkg);
        receive(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
        // The installed-theme list is a comma-terminated string, so one added package is stored as
        // the package name followed by ",".
        assertEquals(pkg + ",", prefs.getString("keyboard_theme_pkgs_installed", ""));
        // The install must also broadcast the theme-changed action with the package name in the
        // theme_pkg extra.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i ->
                "com.brinefen.keyboard.KAKA_THEME_CHANGED".equals(i.getAction()) && pkg.equals(i.getStringExtra("theme_pkg"))));
        // commit writes synchronously, so the chosen theme is in place before the next receiver
        // call.
        prefs.edit().putString("keyboard_theme_pkg", pkg).putString("keyboard_theme_id", "3").commit();
        // An update keeps the chosen theme; an uninstall drops it.
        receive(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pkg))
                .putExtra(Intent.EXTRA_REPLACING, true));
        // EXTRA_REPLACING set to true marks an update, so the chosen package must survive the
        // removal broadcast.
        assertEquals(pkg, ThemeResources.getThemePackage(app));
        receive(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pkg)));
        // A plain removal clears the chosen package, resets the theme id to "0" and empties the
        // list; the "x" default shows that the key holds an empty string rather than being absent.
        assertEquals("", ThemeResources.getThemePackage(app));
        assertEquals("0", prefs.getString("keyboard_theme_id", ""));
        assertEquals("", prefs.getString("keyboard_theme_pkgs_installed", "x"));
    }

    @Test
    public void chargingOpensTheLockScreenWhichShowsTheBatteryAndUnlocksBySliding() throws Exception {
        // The service is created and started before the broadcasts, because the test expects the
        // service to react to ACTION_POWER_CONNECTED.
        Robolectric.buildService(LockScreenService.class).create().startCommand(0, 1);
        // A sticky broadcast stays available to receivers registered later, which is how the lock
        // screen can show a level of 80 out of 100.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100)
                .putExtra("status", android.os.BatteryManager.BATTERY_STATUS_CHARGING));
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle();
        // Connecting power stores true under power_status and starts LockScreenActivity.
        assertTrue(prefs.getBoolean("power_status", false));
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), lock.getComponent().getClassName());
        // visible() attaches the window so that the decor view has a real size before slide reads
        // its width and height.
        Activity a = Robolectric.buildActivity(LockScreenActivity.class, lock).setup().visible().get();
        idle();
        assertEquals("80", text(a, R.id.batteryinfo));
        // Sliding up from the bottom edge: a short slide springs back, a long one unlocks.
        slide(a, 0.2f);
        assertFalse(a.isFinishing());
        slide(a, 0.6f);
        assertTrue(a.isFinishing());
    }

    @Test
    public void noLockScreenWhenTheChargingLockerIsSwitchedOff() {
        // The switch is committed before the service starts, so the service reads it as off.
        prefs.edit().putBoolean(LockScreenService.lockScreenEnableKey, false).commit();
        Robolectric.buildService(LockScreenService.class).create().startCommand(0, 1);
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle();
        // null means no activity was started at all.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    /**
     * Sends a down, move and up on the decor view at mid-width, from 5 px above the bottom edge
     * upward by the given fraction of the height. For example, with a 1000 px tall window and 0.6,
     * the gesture goes from y 995 to y 395. The event times are 0, 10 and 20 ms, and the decor
     * must already be laid out, or its width and height are 0.
     */
    private static void slide(Activity a, float part) {
        android.view.View decor = a.getWindow().getDecorView();
        float x = decor.getWidth() / 2f, y = decor.getHeight() - 5, to = y - decor.getHeight() * part;
        decor.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        decor.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_MOVE, x, to, 0));
        decor.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 20, android.view.MotionEvent.ACTION_UP, x, to, 0));
        idle();
    }

    @Test
    public void aboutRowsOpenFeedbackAndTheStorePage() {
        // The feedback row must start FeedbackActivity, and the rate row must open this app's
        // store page.
        Activity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
        a.findViewById(R.id.feedback_item).performClick();
        assertEquals(FeedbackActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.rate_item).performClick();
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void aSavedImojiIsSharedAsAnImageThroughTheChooser() throws Exception {
        // An empty file in the cache folder is enough to be recorded as the saved path for id
        // imoji-1.
        File saved = new File(app.getCacheDir(), "imoji-1.png");
        new FileOutputStream(saved).close();
        ImojiStorage.saveImojiPath(app, "imoji-1", saved.getPath());
        // "none" is passed as both the category and the search text.
        Intent intent = new Intent(app, ImojiSearchActivity.class).putExtra("category", "none").putExtra("search", "none");
        Activity a = Robolectric.buildActivity(ImojiSearchActivity.class, intent).setup().get();
        idle();
        GridView grid = a.findViewById(R.id.gv_imoji_grid);
        // The Imoji service finds nothing for this search; the saved Imoji stands in the grid.
        ((ImojiSearchAdapter) grid.getAdapter()).mImojis.add(new Imoji("imoji-1", Uri.parse("http://127.0.0.1/1.png")));
        // Clicking position 0 must start a chooser whose EXTRA_INTENT is an image/png ACTION_SEND,
        // with a stream that is a file provider content URI for the cached file.
        grid.performItemClick(null, 0, 0);
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/png", share.getType());
        assertEquals("content://com.brinefen.keyboard.fileprovider/cache/imoji-1.png",
                share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }
}
