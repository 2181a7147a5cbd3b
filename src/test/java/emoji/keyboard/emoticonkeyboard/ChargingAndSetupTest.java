/*
 * Robolectric tests for the charging screen and the services that open it, the keyboard setup
 * dialogs, the theme and font receivers, and the sound settings page. Each test builds activities
 * and services through Robolectric controllers and sends the system broadcasts or settings changes
 * the app listens for. It moves the paused main looper on in 10 ms steps, then reads back started
 * activities and services, preferences, notifications, dialogs and toasts from the shadows.
 * nextStarted takes started intents off a queue, so the order of the checks matters, and screens
 * started earlier are cleared before the step under test. Remote config values and the purchase
 * flag are shared state that tearDown puts back, and every service a test builds is destroyed
 * before that test ends.
 */
package emoji.keyboard.emoticonkeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.inputmethod.latin.kkuirearch.AdvancedSettingsActivity;
import com.android.inputmethod.latin.kkuirearch.BoostMemoryActivity;
import com.android.inputmethod.latin.kkuirearch.CallerIDHintActivity;
import com.android.inputmethod.latin.kkuirearch.CollectDataReminderActivity;
import com.android.inputmethod.latin.kkuirearch.KKEmojiSetupActivity;
import com.android.inputmethod.latin.kkuirearch.MoveToInternalStorageActivity;
import com.android.inputmethod.latin.kkuirearch.RecommendAppsActivity;
import com.android.inputmethod.latin.kkuirearch.views.FloatingWindowView;
import com.android.inputmethod.latin.setup.SetupActivity;
import com.brinefen.keyboard.TestUtil;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.miriria.billing.BillingHelper;

import emoji.keyboard.emoticonkeyboard.cool.CoolNewActivity;
import emoji.keyboard.emoticonkeyboard.cool.CoolService;
import emoji.keyboard.emoticonkeyboard.cool.HelpActivity;
import emoji.keyboard.emoticonkeyboard.kbd.KeyboardSetupDialogActivity;
import emoji.keyboard.emoticonkeyboard.kbd.KeyboardSetupDialogNewActivity;
import emoji.keyboard.emoticonkeyboard.kbd.SoundVibrateSettings;
import emoji.keyboard.emoticonkeyboard.kbd.SydaRexSetupDialogActivity;
import emoji.keyboard.emoticonkeyboard.kbd.ThemeManagerNew;
import emoji.keyboard.emoticonkeyboard.lockscreen.EnableBoostChargeActivity;
import emoji.keyboard.emoticonkeyboard.lockscreen.LockScreenService;
import emoji.keyboard.emoticonkeyboard.resources.KeyStateDrawables;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The charging screen, its services and receivers, the keyboard setup dialogs and the theme receivers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChargingAndSetupTest {
    /**
     * Package name of the theme that installTheme installs; the receiver tests also store it as
     * the current theme.
     */
    private static final String THEME = "com.sydarex.emoji.keyboard.theme.blue";
    /**
     * Every remote config key these tests set; tearDown puts each back to null so one test's value
     * doesn't reach the next.
     */
    private static final String[] REMOTE_KEYS = {"bool_memory_clean_enable", "bool_caller_id_new_user_enable",
            "bool_caller_id_old_user_enable", "json_lock_ad_policy"};
    private Application app;
    private SharedPreferences prefs;
    /**
     * The keyboard's id in the "package/class" form that the secure input method settings hold and
     * the setup checks compare against.
     */
    private String ime;

    @Before
    public void setUp() {
        // Frames run only as the tests move the main looper's clock, which idle() does in
        // frame-sized steps.
        ShadowChoreographer.setPaused(true);
        app = RuntimeEnvironment.getApplication();
        // Tests seed and read the app's state through the default shared preferences.
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        ime = app.getPackageName() + "/com.android.inputmethod.latin.LatinIME";
    }

    @After
    public void tearDown() {
        // Two tests turn the purchase on; it is turned off after every test so later ones see a
        // non-paying user.
        BillingHelper.setPurchased(false);
        for (String key : REMOTE_KEYS) {
            FirebaseRemoteConfig.getInstance().setValue(key, null);
        }
    }

    /** The system's sticky battery broadcast, as Android keeps it. */
    private void battery(int level, int status, int plugged) {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_LEVEL, level);
        // With a scale of 100 the level is the percentage itself: level 85 reads as 85%.
        battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
        battery.putExtra(BatteryManager.EXTRA_STATUS, status);
        battery.putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
        // Because the broadcast is sticky, the last battery intent is handed to any receiver
        // registered later, such as a screen or service created after this call.
        app.sendStickyBroadcast(battery);
    }

    /** The next started activity or service of the given class, skipping others; null if none. */
    private Intent nextStarted(Class<?> cls, boolean service) {
        Intent intent;
        do {
            // Every intent taken off the queue is consumed, including skipped ones of other
            // classes and ones without a component, so a later call can't find them.
            intent = service ? shadowOf(app).getNextStartedService() : shadowOf(app).getNextStartedActivity();
        } while (intent != null && (intent.getComponent() == null
                || !cls.getName().equals(intent.getComponent().getClassName())));
        // The loop stops at the first match, or when the queue is empty, and then the result is
        // null.
        return intent;
    }

    /** Moves the clock on in frame-sized steps, so that what a frame posts runs in time too. */
    private static void idle(long ms) {
        // The time is covered in 10 ms steps, rounding up: idle(100) runs 10 steps, and idle(15)
        // runs two steps, 20 ms in all.
        for (long t = 0; t < ms; t += 10) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
    }

    /** Lets the services' own handler threads do what is due. */
    private static void idleServiceThreads() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // Only loopers on threads named "handler_thread" are idled here; the main looper is
            // left to idle().
            if (looper != Looper.getMainLooper() && "handler_thread".equals(looper.getThread().getName())) {
                // Runs the tasks already due on that looper; it does not move the clock.
                shadowOf(looper).idle();
            }
        }
    }

    /** The system settings change as the input method settings screen and picker change them. */
    private void secure(String name, String value) {
        ContentResolver resolver = app.getContentResolver();
        Settings.Secure.putString(resolver, name, value);
        // The change is announced on the setting's own URI so that ContentObservers watching it
        // are called, and idle(100) lets their posted work run.
        resolver.notifyChange(Settings.Secure.getUriFor(name), null);
        idle(100);
    }

    private ServiceController<CoolService> coolService() {
        // Flags 0 and start id 1 stand for a first start; the service threads and 100 ms of main
        // looper then run its start-up work.
        ServiceController<CoolService> service = Robolectric.buildService(CoolService.class).create().startCommand(0, 1);
        idleServiceThreads();
        idle(100);
        // Activities the service opened on start are dropped, so each test only sees those caused
        // by its own steps.
        shadowOf(app).clearNextStartedActivities();
        return service;
    }

    private void packageBroadcast(String action, String pkg) {
        // Package broadcasts carry the package as a "package:" URI, as the system sends them.
        app.sendBroadcast(new Intent(action, Uri.parse("package:" + pkg)));
        idle(100);
    }

    /**
     * Closes the main screen, as leaving it does. Its theme images still load on Glide's threads when a test ends; a
     * screen left open would be laid out again when they land, inside the next test's set-up.
     */
    private static void closeMainScreen(ActivityController<KKEmojiSetupActivity> main) {
        // Runs the remaining lifecycle steps in Android's order, so the screen is destroyed before
        // the test ends.
        main.pause().stop().destroy();
    }

    /** target/<name>.png of a screen that the start command can't show (a dialog window, or one that needs the battery). */
    private static void png(View v, String name) throws Exception {
        // Lets pending layout and frames run first, so the image shows the settled screen.
        idle(100);
        TestUtil.png(v, name);
    }

    // ---- the charging screen and CoolService

    @Test
    public void mainScreenStartsCoolServiceWhichOpensTheChargingScreenOnPower() {
        // setup() takes the main screen through create, start and resume, and during that it asks
        // for CoolService.
        ActivityController<KKEmojiSetupActivity> main = Robolectric.buildActivity(KKEmojiSetupActivity.class).setup();
        Intent started = nextStarted(CoolService.class, true);
        assertNotNull(started);
        // The service is built from the intent the main screen sent, so it starts with the same
        // extras.
        ServiceController<CoolService> service = Robolectric.buildService(CoolService.class, started).create().startCommand(0, 1);
        idleServiceThreads();
        // The service turns the charging screen on once the remote delay has passed.
        assertTrue(CoolService.isLockScreenEnabled(app));
        // With the charging screen enabled, power connected opens CoolNewActivity and stores
        // power_status as true.
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle(100);
        assertNotNull(nextStarted(CoolNewActivity.class, false));
        assertTrue(prefs.getBoolean("power_status", false));
        // The service and the main screen are ended here so they don't outlive the test.
        service.destroy();
        closeMainScreen(main);
    }

    @Test
    public void chargingScreenShowsClockLevelAndChargeStage() throws Exception {
        // Charging on AC at 85%: the "85" text and the 80-to-89 stage checked below follow from
        // this level.
        battery(85, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC);
        // Brightness 51 out of 255 is the 0.2 that the window's screenBrightness is checked
        // against: 51 / 255 = 0.2.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 51);
        Activity activity = Robolectric.buildActivity(CoolNewActivity.class).setup().visible().get();
        // 500 ms of frames let the clock, the level and the stage images settle before the image
        // is taken.
        idle(500);
        png(activity.getWindow().getDecorView(), "CoolNewActivity");
        // The page keeps the system's brightness.
        assertEquals(0.2f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals("85", ((TextView) activity.findViewById(R.id.batteryinfo)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.clocktime)).getText().toString().contains(":"));
        // The expected text is the app's own format string filled with 0 and 15, read in the same
        // configuration as the screen.
        assertEquals(app.getString(R.string.battery_time_format, 0, 15),
                ((TextView) activity.findViewById(R.id.batterRemainTime)).getText().toString());
        // 80 to 89: the continuous stage blinks, speed is done, trickle is still to come.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.speedImage).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.continuousImage).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.trickleImage).getVisibility());

        // Unplugged at 5%: the times left for use show instead of the charge stages.
        battery(5, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
        // Plugged 0 means no power source, so the screen must switch from the charge stages to the
        // use times.
        idle(100);
        assertEquals(View.GONE, activity.findViewById(R.id.batteryChargeMain).getVisibility());
        assertEquals(app.getString(R.string.battery_time_format, 0, 30),
                ((TextView) activity.findViewById(R.id.availableTime)).getText().toString());
        // Plugged in again: the battery ring's background is back.
        battery(5, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC);
        idle(100);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.battery_bg).getVisibility());

        // Swiping to the blank page closes the screen.
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(0);
        // Page 0 is the blank page; moving to it finishes the activity without any looper step.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void turnOffFromThePopupDisablesTheChargingScreen() {
        battery(50, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_USB);
        // The screen starts enabled, so the switch below has something to turn off.
        prefs.edit().putBoolean(CoolService.lockScreenEnable, true).apply();
        // A remote ad policy left empty: the screen opens with the default ad layout.
        FirebaseRemoteConfig.getInstance().setValue("json_lock_ad_policy", "");
        Activity activity = Robolectric.buildActivity(CoolNewActivity.class).setup().visible().get();
        idle(100);
        // The menu button opens a PopupWindow, read back as the latest one the shadow recorded.
        activity.findViewById(R.id.popmenu).performClick();
        android.widget.PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The switch closes the popup and asks for confirmation in a dialog whose message sits in
        // md_content.
        popup.getContentView().findViewById(R.id.switch_status).performClick();
        assertFalse(popup.isShowing());
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.msg_turnoff_prompt),
                ((TextView) prompt.findViewById(R.id.md_content)).getText().toString());
        // The neutral button is the one that confirms here: the preference is written false and
        // the screen finishes; the default true in the read makes a missing value fail.
        prompt.findViewById(R.id.md_neutral).performClick();
        assertFalse(prefs.getBoolean(CoolService.lockScreenEnable, true));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void screenOffOpensTheChargingScreenOnlyWhileCharging() {
        // Enabled but not yet charging: the first screen-off must open nothing.
        prefs.edit().putBoolean(CoolService.lockScreenEnable, true).apply();
        ServiceController<CoolService> service = coolService();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(100);
        assertNull(nextStarted(CoolNewActivity.class, false));
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle(100);
        // Plugging in opens the charging screen by itself, so that start is dropped and the check
        // below sees only what screen-off starts.
        shadowOf(app).clearNextStartedActivities();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(100);
        assertNotNull(nextStarted(CoolNewActivity.class, false));
        // A paying user never sees it.
        BillingHelper.setPurchased(true);
        // The service is still running and still charging; only the purchase flag differs from the
        // previous screen-off.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(100);
        assertNull(nextStarted(CoolNewActivity.class, false));
        service.destroy();
    }

    @Test
    public void closingTheChargingScreenOnTheKeyguardOpensHelpUntilUnlock() {
        battery(50, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_USB);
        ActivityController<CoolNewActivity> controller = Robolectric.buildActivity(CoolNewActivity.class).setup();
        idle(100);
        // The keyguard is locked only after the screen was created, so only the destroy below sees
        // a locked device.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        // Drops earlier starts, so HelpActivity can only come from the destroy.
        shadowOf(app).clearNextStartedActivities();
        controller.pause().stop().destroy();
        Intent help = nextStarted(HelpActivity.class, false);
        assertNotNull(help);
        Activity helpActivity = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        // USER_PRESENT is the unlock broadcast; the help screen finishes on it.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        idle(100);
        assertTrue(helpActivity.isFinishing());
    }

    @Test
    public void memoryBoostPromptWhenMemoryUseIsOverTheThreshold() throws Exception {
        FirebaseRemoteConfig.getInstance().setValue("bool_memory_clean_enable", "true");
        // A threshold of 0 makes any memory use count as over it.
        prefs.edit().putInt("memory_usage_threshold_value", 0).apply();
        ServiceController<CoolService> service = coolService();
        // The check runs every half hour.
        ShadowLooper.idleMainLooper(30, TimeUnit.MINUTES);
        // The check's work on the service thread runs once the clock has passed the half hour.
        idleServiceThreads();
        Intent boost = nextStarted(BoostMemoryActivity.class, false);
        assertNotNull(boost);
        service.destroy();
        Robolectric.buildActivity(BoostMemoryActivity.class, boost).setup();
        // The boost activity shows its prompt as an AlertDialog, the latest dialog the shadow
        // recorded.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        png(dialog.getWindow().getDecorView(), "BoostMemoryActivity");
        assertEquals(app.getString(R.string.boost_memory_title), shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void moveToInternalPromptWhenSelectedWhileOnExternalStorage() throws Exception {
        // The app's own package is reinstalled with the external storage flag set, so it reads as
        // installed on external storage.
        PackageInfo own = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        own.applicationInfo.flags |= ApplicationInfo.FLAG_EXTERNAL_STORAGE;
        shadowOf(app.getPackageManager()).installPackage(own);
        ServiceController<CoolService> service = coolService();
        // Making the keyboard the default is the trigger, changed the way the picker changes the
        // setting.
        secure(Settings.Secure.DEFAULT_INPUT_METHOD, ime);
        Intent move = nextStarted(MoveToInternalStorageActivity.class, false);
        assertNotNull(move);
        service.destroy();
        Robolectric.buildActivity(MoveToInternalStorageActivity.class, move).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        png(dialog.getWindow().getDecorView(), "MoveToInternalStorageActivity");
        // The positive button leads to the system's app details settings.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void afterACallTheRecommendationShowsOnceEveryTwoDays() throws Exception {
        // The first launch is put two days in the past; the test expects the first call after that
        // to show the recommendation.
        prefs.edit().putLong("first_launch_time", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(2)).apply();
        ServiceController<CoolService> service = coolService();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Ringing followed by idle is a call that ended; the service reacts once the main looper
        // runs.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "5551234");
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        idle(100);
        Intent recommend = nextStarted(RecommendAppsActivity.class, false);
        assertEquals("caller.id.phone.number.block",
                recommend.getStringExtra("com.brinefen.keyboard.extra.RECOMMEND_PACKAGE_NAME"));
        // The next call within two days shows nothing.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "5551234");
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        idle(100);
        // The second call ends with almost no test time passed since the first, well inside two
        // days, so no recommendation starts.
        assertNull(nextStarted(RecommendAppsActivity.class, false));
        service.destroy();

        // The screen is built from the first call's intent, which carries the package extra that
        // the try button opens.
        Activity activity = Robolectric.buildActivity(RecommendAppsActivity.class, recommend).setup().visible().get();
        assertEquals(app.getString(R.string.recommend_callerid_content),
                ((TextView) activity.findViewById(R.id.tv_recommend_dec)).getText().toString());
        activity.findViewById(R.id.btn_recommend_try).performClick();
        // The try button opens an ACTION_VIEW intent whose data names the recommended package.
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertTrue(market.getDataString().contains("caller.id.phone.number.block"));
    }

    @Test
    public void ringingClosesTheChargingScreen() {
        battery(50, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_USB);
        ServiceController<CoolService> service = coolService();
        Activity activity = Robolectric.buildActivity(CoolNewActivity.class).setup().get();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Ringing alone, without the call going idle, is enough to finish the charging screen.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "5551234");
        idle(100);
        assertTrue(activity.isFinishing());
        // While the call lasts, plugging in opens nothing.
        shadowOf(app).clearNextStartedActivities();
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle(100);
        assertNull(nextStarted(CoolNewActivity.class, false));
        service.destroy();
    }

    @Test
    public void coolServiceReceiversKeepPackagesFontsAndDictionaryInStep() {
        // THEME with id "17" stands as the current theme, so removing THEME must reset both.
        prefs.edit().putString("keyboard_theme_pkg", THEME).putString("keyboard_theme_id", "17").apply();
        ServiceController<CoolService> service = coolService();
        // An added package of this kind is appended to the art collection preference.
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.emojifamily.emoji.keyboard.art.hearts");
        assertTrue(prefs.getString("pref_art_pacakge_collection", "").contains("com.emojifamily.emoji.keyboard.art.hearts"));
        // Removing the current theme resets the id to "0" and removes the package key.
        packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, THEME);
        assertEquals("0", prefs.getString("keyboard_theme_id", ""));
        assertFalse(prefs.contains("keyboard_theme_pkg"));
        // The dictionary update action records when the update was last checked.
        app.sendBroadcast(new Intent("emoji.keyboard.emoticonkeyboard.dictionarypack.aosp.UPDATE_NOW"));
        idle(100);
        assertTrue(prefs.contains("pref_dictionary_last_update_check"));
        // A font package's fonts join the font list (the app's own font serves as one).
        app.sendBroadcast(new Intent("com.sydarex.emoji.keyboard.font.FONTS_APPLY")
                .putExtra("keyboard_fonts_apply_from", app.getPackageName()));
        idle(100);
        // The main screen must be started with from_FontApply set; the false default makes a
        // missing flag fail, and a missing start throws NullPointerException.
        assertTrue(nextStarted(KKEmojiSetupActivity.class, false).getBooleanExtra("from_FontApply", false));
        service.destroy();
    }

    // ---- the lock screen service

    /** The lock screen service as the main screen starts it. */
    private ServiceController<LockScreenService> lockScreenService() {
        // The main screen is built here only to get the intent it starts LockScreenService with.
        Robolectric.buildActivity(KKEmojiSetupActivity.class).setup();
        Intent started = nextStarted(LockScreenService.class, true);
        assertNotNull(started);
        ServiceController<LockScreenService> service =
                Robolectric.buildService(LockScreenService.class, started).create().startCommand(0, 1);
        idleServiceThreads();
        // Starts from the main screen and the service are dropped, so tests see only what their
        // own steps start.
        shadowOf(app).clearNextStartedActivities();
        return service;
    }

    @Test
    public void lockScreenServiceOpensTheChargingScreenOrOffersBoostCharge() throws Exception {
        // 20% on AC: a low battery on the charger, which the later boost charge offer depends on.
        battery(20, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC);
        ServiceController<LockScreenService> service = lockScreenService();
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle(100);
        Intent charging = nextStarted(CoolNewActivity.class, false);
        assertNotNull(charging);
        // A ringing call closes it.
        Activity screen = Robolectric.buildActivity(CoolNewActivity.class, charging).setup().get();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "5551234");
        idle(100);
        assertTrue(screen.isFinishing());
        // The call is ended so the screen-on steps below run with no call in progress.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);

        // Turned off: with a low battery on the charger, screen-on offers it, three times at most.
        prefs.edit().putBoolean(LockScreenService.LOCK_SCREEN_ENABLED_KEY, false).apply();
        // Four screen-ons against a cap of three: the fourth must start nothing.
        for (int i = 0; i < 4; i++) {
            app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
            idle(100);
        }
        // The first offer is kept to build the dialog later; the next two calls take the second
        // and third offers, and the fourth call finds none.
        Intent offer = nextStarted(EnableBoostChargeActivity.class, false);
        assertNotNull(nextStarted(EnableBoostChargeActivity.class, false));
        assertNotNull(nextStarted(EnableBoostChargeActivity.class, false));
        assertNull(nextStarted(EnableBoostChargeActivity.class, false));
        // The number of offers shown is stored under launch_count and stops at 3.
        assertEquals(3, prefs.getInt("launch_count", 0));
        service.destroy();

        Robolectric.buildActivity(EnableBoostChargeActivity.class, offer).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        png(dialog.getWindow().getDecorView(), "EnableBoostChargeActivity");
        // Accepting the offer turns the lock screen back on.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(prefs.getBoolean(LockScreenService.LOCK_SCREEN_ENABLED_KEY, false));
    }

    @Test
    public void lockScreenServiceSwitchesCallerIdAsTheRemoteConfigSays() throws Exception {
        // A build from the caller-ID version on.
        PackageInfo own = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        own.versionCode = 1;
        shadowOf(app.getPackageManager()).installPackage(own);
        // With caller ID on for new users, starting the service sends the SDK init broadcast.
        FirebaseRemoteConfig.getInstance().setValue("bool_caller_id_new_user_enable", "true");
        ServiceController<LockScreenService> service =
                Robolectric.buildService(LockScreenService.class).create().startCommand(0, 1);
        idleServiceThreads();
        assertTrue(TestUtil.sent("com.calldorado.android.intent.INITSDK"));
        service.destroy();

        FirebaseRemoteConfig.getInstance().setValue("bool_caller_id_new_user_enable", "false");
        // Recorded broadcasts are cleared so the checks below see only those of the second start.
        shadowOf(app).clearBroadcastIntents();
        service = Robolectric.buildService(LockScreenService.class).create().startCommand(0, 1);
        idleServiceThreads();
        assertFalse(TestUtil.sent("com.calldorado.android.intent.INITSDK"));
        // With it off, no init is sent, but the priority broadcast is.
        assertTrue(TestUtil.sent("com.calldorado.android.intent.PRIORITY"));
        service.destroy();
    }

    @Test
    public void lockScreenServiceOffersCallerIdAfterACallFromAnUnknownNumber() {
        FirebaseRemoteConfig.getInstance().setValue("bool_caller_id_old_user_enable", "true");
        ServiceController<LockScreenService> service = lockScreenService();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // With caller ID on for old users, a call from a number that then ends starts the hint and
        // counts one showing.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "5551234");
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        idle(100);
        assertNotNull(nextStarted(CallerIDHintActivity.class, false));
        assertEquals(1, prefs.getInt("caller_id_show_count", 0));
        service.destroy();
    }

    // ---- the setup dialogs

    @Test
    public void setupDialogFromTheMainScreenEnablesThenSelectsTheKeyboard() throws Exception {
        // The main screen opens the setup dialog while the keyboard is neither enabled nor
        // selected.
        ActivityController<KKEmojiSetupActivity> main = Robolectric.buildActivity(KKEmojiSetupActivity.class).setup();
        Intent setup = nextStarted(KeyboardSetupDialogActivity.class, false);
        assertNotNull(setup);
        ActivityController<KeyboardSetupDialogActivity> controller =
                Robolectric.buildActivity(KeyboardSetupDialogActivity.class, setup).setup().visible();
        Activity dialog = controller.get();
        Button step1 = dialog.findViewById(R.id.step1);
        Button step2 = dialog.findViewById(R.id.step2);
        // Only step one can be used until the keyboard is enabled.
        assertTrue(step1.isEnabled());
        assertFalse(step2.isEnabled());

        // Step one starts two activities in this order: the privacy reminder first, then the
        // system's input method settings. The checks read them off the queue in that order.
        step1.performClick();
        Intent reminder = shadowOf(app).getNextStartedActivity();
        assertEquals(CollectDataReminderActivity.class.getName(), reminder.getComponent().getClassName());
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        // Pausing and stopping stand for leaving to the settings; no reminder notification with id
        // 1 is posted yet.
        controller.pause().stop();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(notifications).getNotification(1));

        // Enabled in the system settings: the dialog comes back for step two.
        secure(Settings.Secure.ENABLED_INPUT_METHODS, ime);
        // Enabling the keyboard starts the dialog again; that start is consumed here, and the same
        // controller is brought back instead.
        assertNotNull(nextStarted(KeyboardSetupDialogActivity.class, false));
        controller.restart().resume();
        assertFalse(step1.isEnabled());
        assertTrue(step2.isEnabled());
        // The finished step's button no longer shakes.
        for (int t = 0; t < 2000; t += 10) {
            // Each 10 ms step over 2 s checks a rotation of 0, so no shake frame happens at any
            // point in that time.
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            assertEquals(0f, step1.getRotation(), 0f);
        }
        // Left without selecting it: a reminder that reopens the dialog.
        controller.pause();
        // The reminder uses notification id 1, the same id that was checked for absence earlier.
        Notification notification = shadowOf(notifications).getNotification(1);
        assertEquals(app.getString(R.string.notification_content_title),
                notification.extras.getString(Notification.EXTRA_TITLE));

        // Selecting the keyboard, then the window gaining focus, completes setup: the reminder is
        // cancelled and the dialog finishes.
        secure(Settings.Secure.DEFAULT_INPUT_METHOD, ime);
        controller.resume();
        dialog.onWindowFocusChanged(true);
        assertNull(shadowOf(notifications).getNotification(1));
        assertTrue(dialog.isFinishing());
        closeMainScreen(main);
    }

    @Test
    public void privacyReminderShowsTheFloatingGuideOverTheSettings() throws Exception {
        // Overlays are allowed, so the floating guide can be added as a window.
        ShadowSettings.setCanDrawOverlays(true);
        Intent reminder = new Intent(app, CollectDataReminderActivity.class).putExtra("from", "KeyboardSetupDialogActivity");
        ActivityController<CollectDataReminderActivity> controller =
                Robolectric.buildActivity(CollectDataReminderActivity.class, reminder).setup().visible();
        // "Got it" finishes the reminder, and the guide appears once the screen is paused and
        // stopped.
        controller.get().findViewById(R.id.got_it).performClick();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop();
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        // The guide is found by its view class among all the views added through the window
        // manager.
        assertTrue(windows.getViews().stream().anyMatch(v -> v instanceof FloatingWindowView));
        // It goes by itself after five seconds.
        idle(5000);
        assertFalse(windows.getViews().stream().anyMatch(v -> v instanceof FloatingWindowView));
    }

    @Test
    public void newSetupDialogSelectsAnEnabledKeyboard() throws Exception {
        // The keyboard is enabled before the dialog starts, so step one opens disabled and step
        // two enabled.
        secure(Settings.Secure.ENABLED_INPUT_METHODS, ime);
        ActivityController<KeyboardSetupDialogNewActivity> controller =
                Robolectric.buildActivity(KeyboardSetupDialogNewActivity.class).setup().visible();
        Activity dialog = controller.get();
        Button step2 = dialog.findViewById(R.id.step2);
        assertFalse(((Button) dialog.findViewById(R.id.step1)).isEnabled());
        assertTrue(step2.isEnabled());
        // Step two shows the switch-to-keyboard toast.
        step2.performClick();
        assertEquals(app.getString(R.string.msg_switch_to_emoji_keyboard), ShadowToast.getTextOfLatestToast());
        // Left unfinished: a reminder on a channel, which Android 8 on needs to show it.
        controller.pause();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(1).getChannelId());
        // Selecting it then ends setup the same way as in the older dialog: the reminder is gone
        // and the dialog finishes.
        secure(Settings.Secure.DEFAULT_INPUT_METHOD, ime);
        controller.resume();
        dialog.onWindowFocusChanged(true);
        assertNull(shadowOf(notifications).getNotification(1));
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void sydaRexSetupDialogGuidesAndOffersMemoryBoostOnce() throws Exception {
        // With memory cleaning turned on remotely, the boost checkbox shows.
        FirebaseRemoteConfig.getInstance().setValue("bool_memory_clean_enable", "true");
        ActivityController<SydaRexSetupDialogActivity> controller =
                Robolectric.buildActivity(SydaRexSetupDialogActivity.class).setup().visible();
        Activity dialog = controller.get();
        assertEquals(4, ((ViewPager) dialog.findViewById(R.id.setup_guide_page_viewpager)).getAdapter().getCount());
        CheckBox boost = dialog.findViewById(R.id.enable_memory_boost);
        assertEquals(View.VISIBLE, boost.getVisibility());
        // One click stores memory_boost_enabled as false; the default true in the read makes a
        // missing value fail.
        boost.performClick();
        assertFalse(prefs.getBoolean("memory_boost_enabled", true));
        // Step one starts the privacy reminder, with this dialog's name in its "from" extra.
        dialog.findViewById(R.id.step1).performClick();
        Intent reminder = nextStarted(CollectDataReminderActivity.class, false);
        assertEquals("SydaRexSetupDialogActivity", reminder.getStringExtra("from"));
        // The reminder, left through pause and stop, shows the enable-keyboard toast.
        Robolectric.buildActivity(CollectDataReminderActivity.class, reminder).setup().pause().stop();
        assertEquals(app.getString(R.string.msg_enable_emoji_keyboard), ShadowToast.getTextOfLatestToast());
        controller.pause().stop().destroy();
        // The second time the boost offer is hidden.
        Activity again = Robolectric.buildActivity(SydaRexSetupDialogActivity.class).setup().get();
        assertEquals(View.INVISIBLE, again.findViewById(R.id.enable_boost_container).getVisibility());
    }

    @Test
    public void setupChecksReadTheSystemsEnabledAndCurrentInputMethods() {
        // The enabled list uses Android's format, with ids split by ':' and a subtype after ';'.
        // The keyboard's id comes second and carries subtype 123, so the check has to see past
        // both.
        InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_INPUT_METHODS,
                "com.other.keyboard/.OtherIME:" + ime + ";123");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                "com.other.keyboard/.OtherIME");
        // Another keyboard is the default, so isImeCurrent is false even though isImeEnabled is
        // true.
        assertTrue(SetupActivity.isImeEnabled(app, imm));
        assertFalse(SetupActivity.isImeCurrent(app, imm));
        // Taking it off the list turns isImeEnabled false; making it the default then makes
        // isImeCurrent true on its own.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_INPUT_METHODS,
                "com.other.keyboard/.OtherIME");
        assertFalse(SetupActivity.isImeEnabled(app, imm));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, ime);
        assertTrue(SetupActivity.isImeCurrent(app, imm));
    }

    // ---- themes and sound settings

    /** An installed theme package whose named images are some of the app's own. */
    private void installTheme() {
        // A package record with only a name, application info and a label is enough for the
        // install.
        PackageInfo theme = new PackageInfo();
        theme.packageName = THEME;
        theme.applicationInfo = new ApplicationInfo();
        theme.applicationInfo.packageName = THEME;
        // The label "Blue" is what the theme manager later stores as the theme name.
        theme.applicationInfo.nonLocalizedLabel = "Blue";
        shadowOf(app.getPackageManager()).installPackage(theme);
        final Resources own = app.getResources();
        // Robolectric hands out the Resources of THEME from this map entry; they share the app's
        // assets, display metrics and configuration.
        ShadowPackageManager.resources.put(THEME, new Resources(own.getAssets(), own.getDisplayMetrics(), own.getConfiguration()) {
            @Override
            public int getIdentifier(String name, String defType, String defPackage) {
                // Names may arrive as "THEME:drawable/name", so that prefix is stripped first.
                // preview_img and the normal key name map to the app's light normal key image, and
                // the pressed key name maps to the light pressed one.
                String image = name.replace(THEME + ":drawable/", "");
                if (image.equals("preview_img") || image.equals("btn_keyboard_key_normal")) {
                    return own.getIdentifier("btn_keyboard_key_light_normal_holo", "drawable", app.getPackageName());
                }
                if (image.equals("btn_keyboard_key_pressed")) {
                    return own.getIdentifier("btn_keyboard_key_light_pressed_holo", "drawable", app.getPackageName());
                }
                // Any other name gets 0, which getIdentifier uses for "not found".
                return 0;
            }
        });
    }

    /**
     * The centre pixel tells which image a drawable came from; only a BitmapDrawable works, and
     * any other kind throws ClassCastException.
     */
    private int color(Drawable drawable) {
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void installedThemeIsRecordedAppliedAndDrawsTheKeys() {
        ServiceController<CoolService> service = coolService();
        installTheme();
        // Adding THEME records it in a list where each name ends with a comma: one package gives
        // THEME followed by ",".
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, THEME);
        assertEquals(THEME + ",", prefs.getString("keyboard_theme_pkgs_installed", ""));
        // The install also sends the theme-changed broadcast.
        assertTrue(TestUtil.sent("emoji.keyboard.emoticonkeyboard.KAKA_THEME_CHANGED"));

        // Applying by extra stores the package, the id and the label "Blue" as the name, finishes
        // at once, and opens the main screen flagged as coming from a theme apply.
        Activity apply = Robolectric.buildActivity(ThemeManagerNew.class,
                new Intent().putExtra("emoji.keyboard.emoticonkeyboard.ApplyTheme", THEME)).setup().get();
        assertTrue(apply.isFinishing());
        assertEquals(THEME, prefs.getString("keyboard_theme_pkg", ""));
        assertEquals("17", prefs.getString("keyboard_theme_id", ""));
        assertEquals("Blue", prefs.getString("keyboard_theme_name", ""));
        assertTrue(nextStarted(KKEmojiSetupActivity.class, false).getBooleanExtra("from_theme_apply", false));

        // By the mapping in installTheme, the pressed state must match the light pressed image and
        // the default state the light normal one, compared by centre pixel.
        StateListDrawable keys = KeyStateDrawables.buildKeyDrawable(app);
        keys.setState(new int[] {android.R.attr.state_pressed});
        int pressed = color(keys.getCurrent());
        // An empty state array selects the default item, not the pressed one.
        keys.setState(new int[0]);
        int normal = color(keys.getCurrent());
        assertEquals(color(app.getResources().getDrawable(R.drawable.btn_keyboard_key_light_pressed_holo)), pressed);
        assertEquals(color(app.getResources().getDrawable(R.drawable.btn_keyboard_key_light_normal_holo)), normal);

        packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, THEME);
        // The default "x" tells a missing key from an empty one: removal leaves the list as an
        // empty string.
        assertEquals("", prefs.getString("keyboard_theme_pkgs_installed", "x"));
        assertEquals("0", prefs.getString("keyboard_theme_id", ""));
        service.destroy();
    }

    @Test
    public void themeManagerIgnoresAPackageThatIsNotInstalled() {
        // Without installTheme the package is unknown: the screen still finishes, but stores
        // nothing and opens no main screen.
        Activity apply = Robolectric.buildActivity(ThemeManagerNew.class,
                new Intent().putExtra("emoji.keyboard.emoticonkeyboard.ApplyTheme", THEME)).setup().get();
        assertTrue(apply.isFinishing());
        assertFalse(prefs.contains("keyboard_theme_pkg"));
        assertNull(nextStarted(KKEmojiSetupActivity.class, false));
    }

    @Test
    public void appUpdateRestartsCoolServiceAndResetsAnEmojiStyleItLacks() {
        // Emoji style "1" is in place before the update.
        prefs.edit().putString("kbd_emoji_style", "1").apply();
        ServiceController<CoolService> service = coolService();
        // Clears services started so far, so the check below sees only what the update starts.
        shadowOf(app).clearStartedServices();
        // Replacing the app's own package restarts CoolService, sets the style to "2" and keeps
        // "1" under the before-reset key.
        packageBroadcast(Intent.ACTION_PACKAGE_REPLACED, app.getPackageName());
        assertNotNull(nextStarted(CoolService.class, true));
        assertEquals("2", prefs.getString("kbd_emoji_style", ""));
        assertEquals("1", prefs.getString("kbd_emoji_style_before_reset_to_native", ""));
        // A paying user's update starts nothing.
        BillingHelper.setPurchased(true);
        // Same update, now for a paying user.
        packageBroadcast(Intent.ACTION_PACKAGE_REPLACED, app.getPackageName());
        assertNull(nextStarted(CoolService.class, true));
        service.destroy();
    }

    @Test
    public void soundSettingsFromTheSettingsPageSaveVolumeAndReset() throws Exception {
        // The sound and vibration row of the settings page starts SoundVibrateSettings, which is
        // then built from that intent.
        Robolectric.setupActivity(AdvancedSettingsActivity.class).findViewById(R.id.settings_sound_vibrate).performClick();
        ActivityController<SoundVibrateSettings> controller = Robolectric.buildActivity(
                SoundVibrateSettings.class, nextStarted(SoundVibrateSettings.class, false)).setup().visible();
        idle(100);
        SoundVibrateSettings settings = controller.get();
        android.preference.Preference volume = settings.findPreference("pref_keypress_sound_volume");
        clickPreference(settings, volume);
        // Progress 40 is saved as the float 0.4 and shown as the summary "40" once the positive
        // button is pressed.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((android.widget.SeekBar) findSeekBar(dialog.getWindow().getDecorView())).setProgress(40);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals(0.4f, prefs.getFloat("pref_keypress_sound_volume", -1f), 0.001f);
        assertEquals("40", volume.getSummary().toString());

        // Vibration off: its duration can't be set.
        clickPreference(settings, settings.findPreference("vibrate_on"));
        assertFalse(settings.findPreference("pref_vibration_duration_settings").isEnabled());

        // Reset, confirmed with the positive button, removes the saved volume.
        clickPreference(settings, settings.findPreference("pref_key_reset_sound_vibrate"));
        AlertDialog reset = (AlertDialog) ShadowDialog.getLatestDialog();
        reset.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertFalse(prefs.contains("pref_keypress_sound_volume"));
    }

    /** A tap on the preference's row in the settings list. */
    private static void clickPreference(SoundVibrateSettings settings, android.preference.Preference preference) {
        // The row is found by identity in the list's adapter, which holds the Preference objects;
        // the item click carries only the position, with a null view.
        android.widget.ListView list = settings.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                list.performItemClick(null, i, 0);
                return;
            }
        }
        // A preference that is not in the top-level list fails the test and names its key.
        throw new AssertionError("not listed: " + preference.getKey());
    }

    /**
     * Searches depth first and returns the first SeekBar it meets, or null if the tree has none.
     */
    private static View findSeekBar(View view) {
        if (view instanceof android.widget.SeekBar) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findSeekBar(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

