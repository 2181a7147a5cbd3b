/*
 * Robolectric tests that drive the keyboard app's main settings screen as a user would and check
 * what each page writes to the default shared preferences or which screen it starts. start() runs
 * the splash screen and opens the main screen with the intent the splash started. drawer(), page()
 * and tab() then pick a page through the drawer rows and read the fragment now on screen. Activity
 * results, permission answers, system setting changes and dialogs are fed in through Robolectric
 * shadows, and idle() advances the paused main looper so posted work runs. setUp() must run first:
 * it resets shared singletons and the storage root that later file paths depend on.
 */
package com.android.inputmethod.latin.kkuirearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import com.android.inputmethod.latin.kkuirearch.fragments.ColorSettingFragment;
import com.android.inputmethod.latin.kkuirearch.fragments.FontSettingFragment;
import com.android.inputmethod.latin.kkuirearch.fragments.WallpaperSettingFragment;
import com.brinefen.keyboard.R;
import com.brinefen.keyboard.TestUtil;
import com.yalantis.ucrop.UCrop;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The main screen's pages, opened from the drawer items KKEmojiSetupActivity builds. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsPagesTest {
    /** The drawer's rows in the order KKEmojiSetupActivity adds them (-1: separator). */
    private static final int[] DRAWER = {0, 2, 7, 12, -1, 1, 11, 3, 14, 13, 4, 5, -1, 8, 6, 9, 10};

    /**
     * The main screen under test. start() sets it, and so do the launch-extra tests that build it
     * directly; drawer(), page() and tab() read it, so one of these must run before them.
     */
    private KKEmojiSetupActivity main;
    /**
     * The application's default preferences, the store the screens write to. Most assertions read
     * the app's saved state from here rather than from its views.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // With frames paused, frame callbacks run only when the looper clock is advanced, so
        // idle() decides when layout and animations move on.
        ShadowChoreographer.setPaused(true);
        // Process-wide singletons keep the context of the test that made them.
        ReflectionHelpers.setStaticField(com.common.google.SignInManager.class, "instance", null);
        ReflectionHelpers.setStaticField(com.common.google.TranslateManager.class, "instance", null);
        // The keyboard's folders are fixed when their class is first loaded; keep that storage.
        useStorageOf(com.android.inputmethod.latin.settings.KeyToneSettings.ROOT_DIR);
        // Read after the storage root is set, from the same application the activities use, so
        // both sides see one preference store.
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static void idle(long ms) {
        // Runs every main-looper task that falls due within the next ms milliseconds of the fake
        // clock; tasks posted further ahead stay queued.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** Starts the app as the launcher does and lands on the main screen. */
    private KKEmojiSetupActivity start() {
        // The splash is set up in full so that it starts its next screen; that started intent is
        // kept rather than built by hand.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Building the main screen from this intent gives it the extras and component the splash
        // chose, as at a real launch.
        Intent next = shadowOf(splash).getNextStartedActivity();
        // visible() attaches the window, so views are laid out and can be drawn into the page
        // PNGs.
        main = Robolectric.buildActivity(KKEmojiSetupActivity.class, next).setup().visible().get();
        // Lets work posted during startup run, such as the like prompt, the language dialog or the
        // keyboard-setup request that some tests read right after start().
        idle(500);
        return main;
    }

    /** Taps the drawer row of a nav id and lets the page switch run. */
    private void drawer(int navId) {
        // Child i of this container matches DRAWER[i], separators included. The position of an id
        // in DRAWER is therefore the child index that is clicked.
        ViewGroup items = main.findViewById(R.id.top_section_container);
        // Example: drawer(4) finds 4 at index 10 and clicks child 10; drawer(14) clicks child 8.
        // Only -1 repeats in DRAWER, so any other listed id clicks one row, and an unlisted id
        // clicks nothing.
        for (int i = 0; i < DRAWER.length; i++) {
            if (DRAWER[i] == navId) {
                items.getChildAt(i).performClick();
            }
        }
        // A page swap or an activity start triggered by the click is posted, so the looper runs
        // before the caller looks at page() or the started intents.
        idle(500);
        // The drawer's slide runs on frames that nobody draws here; finish it for the picture.
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).closeDrawer(Gravity.START, false);
        // Gives the drawer's closed state time to settle before a PNG is taken.
        idle(100);
    }

    private Fragment page() {
        // Fragments are checked in the manager's order and the first visible one wins. The result
        // is null when none is visible, for example when the row started another activity instead
        // of swapping the page.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                return f;
            }
        }
        return null;
    }

    /** The page fragment shown by the pager of a tabbed page. */
    private Fragment tab(int position) {
        // Precondition: the shown page has a view with R.id.viewpager; the same page() lookup is
        // repeated after the switch.
        ViewPager pager = page().getView().findViewById(R.id.viewpager);
        // Passing false moves straight to the item with no scroll animation, which matters while
        // frames are paused.
        pager.setCurrentItem(position, false);
        idle(100);
        // FragmentPagerAdapter tags each page fragment "android:switcher:" + pager id + ":" +
        // position. The lookup gives null if the adapter has not created that position's fragment.
        return page().getChildFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.viewpager + ":" + position);
    }

    private static void click(AdapterView<?> grid, int position) {
        // The adapter builds a fresh row view and its position doubles as the id, so the grid's
        // item-click listener gets the same arguments as a tap. A tap on a row that performs no
        // action in its current state still goes through this path.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        idle(100);
    }

    static void png(Activity a, String name) throws Exception {
        // The decor view covers the whole window, action bar and content, so the PNG shows the
        // screen as it appears.
        png(a.getWindow().getDecorView(), name);
    }

    static void png(View v, String name) throws Exception {
        // Every picture name from these tests gets the "page-" prefix before TestUtil writes it.
        TestUtil.png(v, "page-" + name);
    }

    private static void useStorageOf(String appDir) {
        // Keeps the part of the path before "/EmojiKeyboard/" as the external storage root.
        // Example: "/tmp/sd/EmojiKeyboard/tones" gives "/tmp/sd". A path without that folder makes
        // indexOf return -1, and substring then throws.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(
                java.nio.file.Paths.get(appDir.substring(0, appDir.indexOf("/EmojiKeyboard/"))));
    }

    private void grantStorage() {
        // Both storage permissions are granted at application level, so permission checks from any
        // activity report them as granted from here on.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void createThemeWallpaperFromGalleryIsCroppedAndBecomesTheKeyboardBackground() throws Exception {
        // Granted before start() so that the wallpaper grid's add and camera actions go straight
        // to their intents instead of asking first.
        grantStorage();
        start();
        drawer(1);
        png(main, "create-theme");
        WallpaperSettingFragment wallpaper = (WallpaperSettingFragment) tab(0);
        GridView grid = wallpaper.getView().findViewById(R.id.wallpaper_gridview);
        ShadowActivity shadow = shadowOf(main);
        // Clears the intents queued by startup, so the next started-for-result intent is the one
        // the grid tap causes.
        shadow.clearNextStartedActivities();
        // Grid order used here: 0 is the default wallpaper, 1 the camera slot, 2 the "add" item.
        click(grid, 2); // "add"
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        // Answers the gallery pick with a media content URI. The screen hands it on to the crop
        // screen.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        idle(100);
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        // The crop screen's output path is taken from the request, so the test writes its own
        // image exactly where the app will read it.
        Uri out = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // A 36x64 solid-colour image stands in for the crop result; the same bitmap is reused for
        // the camera photo and its crop.
        Bitmap cropped = Bitmap.createBitmap(36, 64, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(0xff2e7d32);
        // The output folder may not exist under the test storage root, so it is created before the
        // file is written.
        new File(out.getPath()).getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(out.getPath())) {
            cropped.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        // The crop result carries the output URI as an extra. On this reply the app sets the
        // custom wallpaper, stores its path and saves the wallpaper list file.
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out));
        idle(100);

        assertTrue(WallpaperSettingFragment.isCustomWallpaperEnable(main));
        assertEquals(out.getPath(), prefs.getString(WallpaperSettingFragment.PREF_KEY_KEYBOARD_PORTRAILT_BG, null));
        assertTrue(new File(main.getFilesDir(), WallpaperSettingFragment.WALLPAPER_LIST_FILE).exists());

        // Remembers the count so the camera flow can be shown to reuse its slot rather than add a
        // new picture.
        int items = grid.getAdapter().getCount();
        click(grid, 1); // the camera slot
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", photo.getScheme()); // handed out through the app's file provider
        // The photo is written through the content resolver at the URI the app handed to the
        // camera, the same route a camera app would use.
        try (java.io.OutputStream o = main.getContentResolver().openOutputStream(photo)) {
            cropped.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        // A camera reply carries no data, so the app must use the output URI it chose itself; the
        // crop request then uses that URI as its input.
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, null);
        idle(100);
        crop = shadow.getNextStartedActivityForResult();
        assertEquals(photo, crop.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        out = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // The second crop output goes to a path the app picks, which may differ from the first; it
        // is read fresh from the new crop request.
        try (FileOutputStream o = new FileOutputStream(out.getPath())) {
            cropped.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out));
        idle(100);
        assertEquals(out.getPath(), prefs.getString(WallpaperSettingFragment.PREF_KEY_KEYBOARD_PORTRAILT_BG, null));
        assertEquals(items, grid.getAdapter().getCount()); // the photo fills the camera slot, no picture is added
        png(main, "create-theme-wallpapers");
    }

    @Test
    public void createThemeColorIsWhatTheKeyboardReads() throws Exception {
        start();
        drawer(1);
        ColorSettingFragment color = (ColorSettingFragment) tab(1);
        // The colour grid's positions map to theme parts; position 2 opens the picker for key text
        // colour.
        GridView colors = color.getView().findViewById(R.id.color_gridview);
        click(colors, 2); // key text colour
        // The colour picker dialog is the latest dialog shown after the tap.
        emoji.keyboard.emoticonkeyboard.extras.ColorPickerDialog picker =
                (emoji.keyboard.emoticonkeyboard.extras.ColorPickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The user drags the saturation and transparency bars to full: opaque red.
        for (int bar : new int[] {1, 4}) {
            // Children 1 and 4 of the picker view are the two bars this test moves.
            android.widget.SeekBar seekBar = (android.widget.SeekBar) picker.colorPicker.getChildAt(bar);
            seekBar.setProgress(seekBar.getMax());
            // setProgress alone reports fromUser as false, so the listener is called by hand with
            // true, the way a drag would.
            picker.colorPicker.onProgressChanged(seekBar, seekBar.getMax(), true);
        }
        // The positive button saves the chosen colour to the preferences the keyboard reads.
        picker.getButton(android.app.Dialog.BUTTON_POSITIVE).performClick();
        idle(100);
        // What the keyboard's panels read.
        assertTrue(ColorSettingFragment.isCustomColorEnable(main));
        assertEquals(0xffff0000, ColorSettingFragment.getColorSettingValue(main, "pref_theme_key_textcolor"));
    }

    @Test
    public void layoutTopRowAndSizeAreStoredWhereTheKeyboardReadsThem() throws Exception {
        start();
        drawer(3);
        // Taken before any change, so the PNG shows the layout page as first opened.
        png(main, "layout");
        View topRow = tab(0).getView();
        ((android.widget.RadioButton) topRow.findViewById(R.id.show_number_indicator)).performClick();
        // The top-row choice is stored as a string, "1" for the number row.
        assertEquals("1", prefs.getString("show_top_number_row_emoji", null));
        // Clears earlier starts so the next started intent is the custom-emoji screen.
        shadowOf(main).clearNextStartedActivities();
        topRow.findViewById(R.id.custom_top_emoji).performClick();
        Intent custom = shadowOf(main).getNextStartedActivity();
        assertEquals(TopEmojiSettingActiviy.class.getName(), custom.getComponent().getClassName());
        // The emoji-row settings screen is opened from the captured intent only to draw it; it
        // does not affect the layout preferences checked next.
        Activity emojis = Robolectric.buildActivity(TopEmojiSettingActiviy.class, custom).setup().visible().get();
        idle(300);
        png(emojis, "top-emoji-setting");

        ((android.widget.RadioButton) tab(1).getView().findViewById(R.id.relayout_left_button)).performClick();
        // Tab 1 stores the layout style as an int; the left layout gives 1 against the default 0.
        assertEquals(1, prefs.getInt("keyboard_layout_style_id", 0));
        ((android.widget.CompoundButton) tab(2).getView().findViewById(R.id.enable_indicator)).performClick();
        // Tab 2's switch stores whether the arrow-key row is shown.
        assertTrue(prefs.getBoolean("show_bottom_arrows_row", false));
        ((android.widget.RadioButton) tab(3).getView().findViewById(R.id.resize_large_button)).performClick();
        // Tab 3 stores a size factor, with 1 as the default; the large button gives 1.1, compared
        // within 0.001 because it is a float.
        assertEquals(1.1f, prefs.getFloat("keyboard_layout_size", 1), 0.001f);
        png(main, "layout-resize");
    }

    @Test
    public void soundTappedToneIsStoredAndTurnsKeySoundOn() throws Exception {
        start();
        drawer(4);
        png(main, "sound");
        GridView tones = page().getView().findViewById(R.id.sound_gridview);
        // The sound grid holds 19 entries; positions 0, 2 and 6 are used below.
        assertEquals(19, tones.getAdapter().getCount());
        // Position 6 is a built-in tone: tapping it turns key sound on and stores its name.
        click(tones, 6);
        assertTrue(prefs.getBoolean("sound_on", false));
        assertEquals("Typewriter", prefs.getString("pref_key_sound_name", null));
        // Position 0 turns key sound off.
        click(tones, 0);
        assertFalse(prefs.getBoolean("sound_on", true));

        // With no file chosen yet, the custom entry only shows a toast asking for an ogg file.
        click(tones, 2); // "Customize" without a file yet
        assertEquals(main.getString(R.string.select_ogg_file), ShadowToast.getTextOfLatestToast());
        // The custom row's own view holds the file-select control; getChildAt works because the
        // grid's rows are laid out on screen.
        View customize = tones.getChildAt(2);
        customize.findViewById(R.id.select_file_indicator).performClick();
        android.app.Dialog ask = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The grant button in the explanation dialog makes the activity request the storage
        // permission; the request is kept to answer it below.
        ask.findViewById(R.id.tv_grant).performClick();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        grantStorage();
        // An empty file is enough, because the picker lists files by name and the app stores the
        // path, not the sound data.
        File ogg = new File(android.os.Environment.getExternalStorageDirectory(), "ding.ogg");
        new FileOutputStream(ogg).close();
        shadowOf(main).clearNextStartedActivities();
        // Permission is granted in the shadow before the answer arrives, and both results are 0,
        // PERMISSION_GRANTED, so the activity goes on to open the file picker.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {0, 0});
        pickFile(main, ogg);
        // The chosen file's absolute path is stored; after that, tapping the custom entry turns
        // sound on under the name "Customize".
        assertEquals(ogg.getAbsolutePath(), prefs.getString("pref_key_custom_sound_path", null));
        click(tones, 2);
        assertTrue(prefs.getBoolean("sound_on", false));
        assertEquals("Customize", prefs.getString("pref_key_sound_name", null));
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Builds and shows the screen from the given intent and runs its posted startup work, as
        // start() does for the main screen.
        T a = Robolectric.buildActivity(type, intent).setup().visible().get();
        idle(300);
        return a;
    }

    @Test
    public void quickRepliesAreAddedEditedReorderedAndDeleted() throws Exception {
        start();
        // The extra is added to the existing intent and delivered again through onNewIntent, so
        // the main screen handles it after it has started.
        main.getIntent().putExtra("tips_quick_response", true);
        main.onNewIntent(new Intent(main.getIntent()));
        Intent settingsIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(QuickResponseSettingsActivity.class.getName(), settingsIntent.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<QuickResponseSettingsActivity> shown =
                Robolectric.buildActivity(QuickResponseSettingsActivity.class, settingsIntent).setup().visible();
        QuickResponseSettingsActivity settings = shown.get();
        idle(300);
        png(settings, "quick-responses");
        // The default replies loaded at start; the add and delete below cancel out, so the count
        // should come back to this.
        int defaults = settings.responses.size();

        settings.findViewById(R.id.fab).performClick();
        // The add dialog's text field and dialog are fields of the activity; a positive click
        // saves the list, with new replies first.
        settings.addEditText.setText("See you soon");
        settings.addDialog.findViewById(R.id.md_positive).performClick();
        assertTrue(prefs.getString("pref_quick_response_list", "").startsWith("[\"See you soon\""));

        android.widget.ListView list = settings.findViewById(R.id.response_drag_sort_list);
        // Row 1 is now the first default reply, because "See you soon" went in at row 0.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        settings.editText.setText("Running late");
        settings.editDialog.findViewById(R.id.md_positive).performClick();
        // Trace: after the add [See you soon, d1, ...], after the edit [See you soon, Running
        // late, ...], and after drop(0, 1) [Running late, See you soon, ...].
        settings.drop(0, 1); // what the list calls when a dragged row is dropped
        // The reordered list is checked only after leaving the screen, when the stored list is
        // updated.
        settings.onBackPressed();
        assertTrue(prefs.getString("pref_quick_response_list", "").startsWith("[\"Running late\",\"See you soon\""));

        shadowOf(settings).clickMenuItem(R.id.menu_delete);
        QuickResponseDeleteActivity delete = open(QuickResponseDeleteActivity.class, shadowOf(settings).getNextStartedActivity());
        png(delete, "quick-responses-delete");
        android.widget.ListView rows = delete.findViewById(R.id.response_list);
        // Selecting row 0 marks "Running late" for removal; delete then saves the rest and
        // finishes the delete screen.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        delete.findViewById(R.id.delete_btn).performClick();
        assertTrue(delete.isFinishing());
        assertTrue(prefs.getString("pref_quick_response_list", "").startsWith("[\"See you soon\""));
        // Pausing and resuming reloads the stored list: defaults + 1 added - 1 deleted = defaults.
        shown.pause().resume();
        assertEquals(defaults, settings.responses.size());
    }

    @Test
    public void feedbackMailCarriesTheTextAScreenshotAndTheCrashLog() throws Exception {
        grantStorage();
        start();
        drawer(6);
        // Feedback row 6 starts an activity instead of swapping a page, so the started intent is
        // read.
        Intent feedbackIntent = shadowOf(main).getNextStartedActivity();
        FeedbackActivity feedback = open(FeedbackActivity.class, feedbackIntent);
        ((android.widget.EditText) feedback.findViewById(R.id.et_issue)).setText("Keys stick");
        ((android.widget.CheckBox) feedback.findViewById(R.id.cb_agree)).setChecked(true);
        // The crash log directory is fixed inside the crash handler; the storage root is moved to
        // match it so the feedback screen finds the log there.
        String logDir = com.common.crash.CrashHandler.crashLogDir;
        useStorageOf(logDir);
        File log = new File(logDir, "kk_crash.log");
        log.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(log)) {
            o.write("trace".getBytes());
        }
        // The screenshot is a file URI under the cache folder, returned as the result of the image
        // pick.
        File shot = new File(feedback.getCacheDir(), "shot.png");
        try (FileOutputStream o = new FileOutputStream(shot)) {
            Bitmap picked = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
            picked.eraseColor(0xff3366cc);
            picked.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        feedback.findViewById(R.id.iv_add).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(feedback).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(feedback).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(shot)));
        // The first attachment slot becomes visible as soon as the pick result is handled, before
        // the looper runs.
        assertEquals(View.VISIBLE, feedback.findViewById(R.id.fl_add1).getVisibility());
        idle(100);
        png(feedback, "feedback");

        shadowOf(feedback).clearNextStartedActivities();
        feedback.findViewById(R.id.tv_submit).performClick();
        // Submit starts a chooser whose EXTRA_INTENT is the mail intent.
        Intent chooser = shadowOf(feedback).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        // The activity adds a newline after the issue text.
        assertEquals("Keys stick\n", mail.getStringExtra(Intent.EXTRA_TEXT));
        // Two streams: the picked screenshot and the crash log written above.
        assertEquals(2, mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    @Test
    public void drawerSettingsUpgradeHelpAndAboutOpenTheirScreensAndBillingAnswersUnpaid() throws Exception {
        start();
        // Each nav id at index i matches the screen at index i; all four rows start activities
        // rather than pages.
        int[] navIds = {5, 8, 9, 10};
        Class<?>[] screens = {AdvancedSettingsActivity.class, com.miriria.billing.BillingActivity.class,
                HelpUsActivity.class, com.brinefen.keyboard.app.setting.AboutActivity.class};
        shadowOf(main).clearNextStartedActivities();
        for (int i = 0; i < navIds.length; i++) {
            drawer(navIds[i]);
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            Activity screen = open(screens[i].asSubclass(Activity.class), next);
            // The billing screen finishes at once with RESULT_CANCELED when nothing is bought, so
            // it has no layout to draw.
            if (screen instanceof com.miriria.billing.BillingActivity) {
                assertTrue(screen.isFinishing());
                assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
                assertFalse(com.miriria.billing.BillingHelper.isPurchased(main));
            } else {
                png(screen, screens[i].getSimpleName());
            }
        }
    }

    private static final String IME_ID = "com.brinefen.keyboard/com.android.inputmethod.latin.LatinIME";

    /** The system's side of enabling or choosing the keyboard: the setting changes and observers hear it. */
    private static void systemSetting(String name, String value) {
        // Settings.Secure writes go to the Robolectric settings store; the explicit notifyChange
        // is what content observers registered by the app receive.
        android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        android.provider.Settings.Secure.putString(resolver, name, value);
        resolver.notifyChange(android.provider.Settings.Secure.getUriFor(name), null);
        idle(100); // the observers run
        idle(100); // and the broadcast they send arrives
    }

    @Test
    public void likePromptLeadsToTheRatePromptAndTheStore() throws Exception {
        // The remote config value is set before start() so the main screen's rating check sees the
        // prompt as enabled.
        com.common.firebase.config.RemoteConfigManager.getInstance().remoteConfig.setValue("bool_rate_us_enable", "true");
        // First use 36 hours ago is 1.5 days, inside the window in which the like prompt is first
        // shown.
        prefs.edit().putLong("kk_keyboard_begin", System.currentTimeMillis() - 36L * 60 * 60 * 1000).commit();
        start();
        android.app.Dialog like = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(like.isShowing());
        // The show count is saved when the prompt is shown; the day-window test relies on this
        // counter.
        assertEquals(1, prefs.getInt("like_dialog_show_count", 0));
        idle(100);
        png(like.getWindow().getDecorView(), "like-prompt");
        like.findViewById(R.id.like_us_yes).performClick();
        android.app.Dialog rate = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        assertFalse(like.isShowing());
        idle(100);
        png(rate.getWindow().getDecorView(), "rate-prompt");
        // Reaching the rate prompt sets a flag once, before the user rates.
        assertTrue(prefs.getBoolean("kk_keyboard_rate_request", false));
        shadowOf(main).clearNextStartedActivities();
        rate.findViewById(R.id.rate_us_rate).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        // The store intent's data names the app's package; after the tap the rate prompt is
        // dismissed.
        assertTrue(store.getDataString().contains(main.getPackageName()));
        assertFalse(rate.isShowing());
    }

    @Test
    public void keyboardSetupPromptIsOfferedOnceAndTheActivateButtonWalksThroughSettingsPickerAndPreview() throws Exception {
        start();
        // With the keyboard not yet enabled, the first start requests the setup dialog with
        // request code 3001 and sets the has-shown flag.
        ShadowActivity.IntentForResult setup = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(emoji.keyboard.emoticonkeyboard.kbd.KeyboardSetupDialogActivity.class.getName(),
                setup.intent.getComponent().getClassName());
        assertEquals(3001, setup.requestCode);
        assertTrue(prefs.getBoolean("keyboard_setup_has_shown", false));
        // A later start, with the keyboard still not enabled, does not offer it again.
        shadowOf(main).clearNextStartedActivities();
        // A second main screen, built with no saved state, reads the flag and starts nothing.
        Robolectric.buildActivity(KKEmojiSetupActivity.class).setup();
        assertEquals(null, shadowOf(main).getNextStartedActivityForResult());

        drawer(1);
        View page = page().getView();
        View banner = page.findViewById(R.id.relative_activate_keyboard);
        // The activate banner shows while the keyboard is not both enabled and chosen.
        assertEquals(View.VISIBLE, banner.getVisibility());
        shadowOf(main).clearNextStartedActivities();
        page.findViewById(R.id.fab).performClick();
        // The latest start comes first: the reminder over the system's input method settings.
        assertEquals(CollectDataReminderActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(android.provider.Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        // Enabling the keyboard in system settings brings the main screen forward and shows a
        // toast asking the user to switch to it.
        systemSetting(android.provider.Settings.Secure.ENABLED_INPUT_METHODS, IME_ID); // the user enables it
        Intent back = shadowOf(main).getNextStartedActivity();
        assertEquals(KKEmojiSetupActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(main.getString(R.string.msg_switch_to_emoji_keyboard), ShadowToast.getTextOfLatestToast());
        // Making it the default input method hides the banner, and the fab then opens the preview
        // instead of the settings.
        systemSetting(android.provider.Settings.Secure.DEFAULT_INPUT_METHOD, IME_ID); // and picks it
        assertEquals(View.GONE, banner.getVisibility());

        page.findViewById(R.id.fab).performClick();
        idle(200);
        android.app.Dialog preview = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(preview.isShowing());
        // The preview dialog's custom frame holds a text field for typing with the keyboard.
        assertTrue(((ViewGroup) preview.findViewById(R.id.md_custom_view_frame)).getChildAt(0) instanceof android.widget.EditText);
        png(preview.getWindow().getDecorView(), "theme-preview");
    }

    @Test
    public void launchExtrasOpenTheirPages() throws Exception {
        // A fresh intent with the extra, built without the splash, so the main screen reads the
        // extra during setup.
        Intent font = new Intent(RuntimeEnvironment.getApplication(), KKEmojiSetupActivity.class)
                .putExtra("from_TopMenu_font", true);
        main = Robolectric.buildActivity(KKEmojiSetupActivity.class, font).setup().visible().get();
        idle(500);
        assertTrue(page() instanceof com.android.inputmethod.latin.kkuirearch.fragments.CreateThemeFragment);
        // The font request opens the create-theme page on its third tab, index 2.
        assertEquals(2, ((ViewPager) page().getView().findViewById(R.id.viewpager)).getCurrentItem());

        // Later requests come through onNewIntent with the screen already open; each replaces the
        // shown page.
        main.onNewIntent(new Intent().putExtra("tips_arrow_keys", true));
        idle(500);
        assertTrue(page() instanceof com.android.inputmethod.latin.kkuirearch.fragments.LayoutSettingFragment);
        assertEquals(2, ((ViewPager) page().getView().findViewById(R.id.viewpager)).getCurrentItem());

        main.onNewIntent(new Intent().putExtra("from_TopMenu_key_tone", true));
        idle(500);
        assertTrue(page() instanceof com.android.inputmethod.latin.kkuirearch.fragments.SoundSettingFragment);

        shadowOf(main).clearNextStartedActivities();
        // The ad-close extra shows the theme manager and also starts the billing screen.
        main.onNewIntent(new Intent().putExtra("from_search_ad_close", true));
        idle(500);
        assertTrue(page() instanceof com.android.inputmethod.latin.kkuirearch.fragments.ThemeManagerFragment);
        assertEquals(com.miriria.billing.BillingActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void onlyTheFirstMatchingLaunchExtraCountsAndStyleExtrasStoreTheEmojiStyle() throws Exception {
        Intent both = new Intent(RuntimeEnvironment.getApplication(), KKEmojiSetupActivity.class)
                .putExtra("from_TopMenu_layout", true).putExtra("from_TopMenu_color", true);
        main = Robolectric.buildActivity(KKEmojiSetupActivity.class, both).setup().visible().get();
        idle(500);
        // The colour request comes first in the chain, so the layout request is ignored.
        assertTrue(page() instanceof com.android.inputmethod.latin.kkuirearch.fragments.CreateThemeFragment);
        // The colour request opens create-theme on tab 1, not the layout page.
        assertEquals(1, ((ViewPager) page().getView().findViewById(R.id.viewpager)).getCurrentItem());

        // The style extra wins over the font extra: it stores emoji style "3" with its package and
        // shows the theme manager.
        main.onNewIntent(new Intent().putExtra("twitter_emoji_apply", true).putExtra("from_TopMenu_font", true));
        idle(500);
        assertEquals("3", prefs.getString("kbd_emoji_style", null));
        assertEquals("com.emojifamily.emoji.keyboard.font.twitteremoji", prefs.getString("kbd_emoji_pkg", null));
        assertTrue(page() instanceof com.android.inputmethod.latin.kkuirearch.fragments.ThemeManagerFragment);
    }

    /** Lets a request to the local web services come back to the main thread. */
    private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // At most 100 rounds of 50 ms real sleep plus 50 ms of looper time, so background requests
        // can finish and post their results. If the condition is never met, it returns quietly and
        // the caller's assertion fails.
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            idle(50);
        }
    }

    @Test
    public void translationPageTranslatesThroughTheServiceAndItsSettingsStoreTheLanguages() throws Exception {
        // With this remote config value true, the main screen shows the one-time language dialog
        // at start.
        com.common.firebase.config.RemoteConfigManager.getInstance().remoteConfig.setValue("translate_in_main_page_shown", "true");
        start();
        // The one-time language dialog of the main screen.
        android.app.Dialog choose = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(choose instanceof TranslationLanguageDialog);
        choose.findViewById(R.id.tv_often).performClick();
        idle(100);
        // The language list is in a popup window, not the dialog, and is found through the
        // application's latest popup.
        android.widget.ListView names = (android.widget.ListView) shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Row 2 of the list is French, the target language checked below.
        names.performItemClick(names.getAdapter().getView(2, null, names), 2, 0); // French
        choose.findViewById(R.id.tv_done).performClick();
        assertEquals("French", prefs.getString("translation_language_target", null));

        // Translation is drawer row 14; the page shows the target chosen in the dialog.
        drawer(14);
        Fragment translation = page();
        View view = translation.getView();
        assertEquals("French", ((android.widget.TextView) view.findViewById(R.id.tv_select_target)).getText().toString());
        ((android.widget.EditText) view.findViewById(R.id.et_input)).setText("Good morning");
        view.findViewById(R.id.iv_translate).performClick();
        final android.widget.TextView output = view.findViewById(R.id.tv_output);
        // The translation comes back from a background request, so the test waits for output
        // before reading it.
        waitFor(() -> output.getText().length() > 0);
        assertEquals("Bon matin", output.getText().toString());
        png(main, "translation");

        shadowOf(main).clearNextStartedActivities();
        view.findViewById(R.id.iv_share).performClick();
        // Share starts a chooser; the inner EXTRA_INTENT carries the translated text.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Bon matin", share.getStringExtra(Intent.EXTRA_TEXT));

        // The settings menu item is sent straight to the fragment's handler, which starts the
        // settings screen.
        translation.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.menu_settings));
        Activity settings = open(TranslationSettingsActivity.class, shadowOf(main).getNextStartedActivity());
        png(settings, "translation-settings");
        settings.findViewById(R.id.rl_enable_copy).performClick();
        assertTrue(prefs.getBoolean("bool_enable_copy", false));
        settings.findViewById(R.id.ll_preferred).performClick();
        Activity preferred = open(TranslationPreferredLanguagesActivity.class, shadowOf(settings).getNextStartedActivity());
        preferred.findViewById(R.id.ll_often).performClick();
        Activity select = open(TranslationSelectLanguageActivity.class, shadowOf(preferred).getNextStartedActivity());
        png(select, "translation-select-language");
        android.widget.ListView list = select.findViewById(R.id.list_languages);
        // Row 3 is German. Choosing it stores the language for the floating window and finishes
        // the screen.
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 0);
        assertTrue(select.isFinishing());
        assertEquals("German", prefs.getString("language_translate_most_often_for_floating_window", null));
    }

    @Test
    public void translationIntoALanguageTheServiceDoesNotKnowLeavesTheOutputEmpty() throws Exception {
        start();
        // A source language is set before the page opens; only the target is forced to an unknown
        // name below.
        prefs.edit().putString("translation_language_origin", "English").commit();
        drawer(14);
        View view = page().getView();
        ((android.widget.TextView) view.findViewById(R.id.tv_select_target)).setText("Klingon");
        ((android.widget.EditText) view.findViewById(R.id.et_input)).setText("Good night");
        view.findViewById(R.id.iv_translate).performClick();
        final View progress = view.findViewById(R.id.progress_bar_dialog_loading);
        // Waits until the loading bar is hidden, which happens when the request ends, even with no
        // translation.
        waitFor(() -> progress.getVisibility() != View.VISIBLE);
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals("", ((android.widget.TextView) view.findViewById(R.id.tv_output)).getText().toString());
    }

    @Test
    public void gifSearchOpensADetailThatSharesTheGifAfterTheStoragePermission() throws Exception {
        start();
        drawer(11);
        View gallery = page().getView();
        final GridView trending = gallery.findViewById(R.id.ptr_refreshable_view);
        // The trending grid fills from a background request; the test waits until it has rows.
        waitFor(() -> trending.getAdapter().getCount() > 0);
        png(main, "gifs");

        ((android.widget.EditText) gallery.findViewById(R.id.gif_search_src_text)).setText("cat");
        gallery.findViewById(R.id.gif_search_go_btn).performClick();
        idle(100);
        final GridView found = gallery.findViewById(R.id.ptr_refreshable_view);
        // Waits until the grid found after the search has rows and fewer than the trending grid.
        waitFor(() -> found.getAdapter().getCount() > 0 && found.getAdapter().getCount() < trending.getAdapter().getCount());
        // Each item is a string that starts with the GIF id and a space; the detail intent's "id"
        // extra is that id, "cat1".
        assertTrue(((String) found.getAdapter().getItem(0)).startsWith("cat1 "));
        shadowOf(main).clearNextStartedActivities();
        found.getAdapter().getView(0, null, found).performClick();
        Intent detailIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(GifSearchDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        assertEquals("cat1", detailIntent.getStringExtra("id"));

        // Back on the main screen first leaves the search result and shows the category tabs
        // again.
        main.onBackPressed(); // back from the query to the category tabs
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.gif_search_fragment_indicator_tab).getVisibility());

        GifSearchDetailActivity detail = open(GifSearchDetailActivity.class, detailIntent);
        final GridView related = detail.findViewById(R.id.ptr_refreshable_view);
        waitFor(() -> related.getAdapter().getCount() > 0);
        png(detail, "gif-detail");
        detail.findViewById(R.id.gif_search_button_share).performClick();
        android.app.Dialog ask = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.tv_grant).performClick();
        String[] asked = shadowOf(detail).getLastRequestedPermission().requestedPermissions;
        grantStorage();
        shadowOf(detail).clearNextStartedActivities();
        // Code 103 is the one the detail screen checks; the grant made just before lets it
        // download the GIF and start the share chooser.
        detail.onRequestPermissionsResult(103, asked, new int[] {0, 0});
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent share = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
        // The downloaded GIF is saved where getGifMapping points for its id.
        assertTrue(new File(com.android.inputmethod.latin.kkuirearch.utils.Utils.getGifMapping("cat1")).exists());
    }

    @Test
    public void wallpaperAddStopsAtTenCustomImages() throws Exception {
        grantStorage();
        // The saved list holds default and camera, MAX_WALLPAPER_LIST_PRIME_SIZE pictures and
        // "add"; the fragment reads it at start instead of its built-in list.
        StringBuilder saved = new StringBuilder("[{\"mGridType\":0,\"mIsSelected\":true,\"mUrl\":\"\",\"mName\":\"Default\"},"
                + "{\"mGridType\":5,\"mUrl\":\"\",\"mName\":\"Camera\"}");
        for (int i = 0; i < WallpaperSettingFragment.MAX_WALLPAPER_LIST_PRIME_SIZE; i++) {
            saved.append(",{\"mGridType\":4,\"mUrl\":\"/nowhere/w" + i + ".png\",\"mName\":\"\"}");
        }
        saved.append(",{\"mGridType\":1,\"mUrl\":\"\",\"mName\":\"Add\"}]");
        try (FileOutputStream o = RuntimeEnvironment.getApplication().openFileOutput(WallpaperSettingFragment.WALLPAPER_LIST_FILE, 0)) {
            o.write(saved.toString().getBytes());
        }
        start();
        drawer(1);
        GridView grid = tab(0).getView().findViewById(R.id.wallpaper_gridview);
        shadowOf(main).clearNextStartedActivities();
        // With ten pictures at 2 to 11, "add" is at 12; at the cap it shows a warning toast and
        // starts nothing.
        click(grid, 12); // "add", after default, camera and ten pictures
        assertEquals(main.getString(R.string.wallpaper_max_size_warning), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        // The delete item comes after "add", the last position in the grid.
        click(grid, grid.getAdapter().getCount() - 1); // the delete item turns delete mode on
        // In delete mode a tap on position 2 removes that picture, so "add" moves up to 11.
        click(grid, 2); // removes the first picture
        shadowOf(main).clearNextStartedActivities();
        click(grid, 11); // in delete mode a tap on "add" only leaves delete mode
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        click(grid, 11); // "add" again, now under the cap
        assertEquals(Intent.ACTION_PICK, shadowOf(main).getNextStartedActivity().getAction());
    }

    /** Picks a file in the program's file picker, started for a result by the given screen. */
    private static void pickFile(Activity from, File file) {
        // The caller must already have started the picker for a result; that request is answered
        // below.
        ShadowActivity.IntentForResult asked = shadowOf(from).getNextStartedActivityForResult();
        emoji.keyboard.emoticonkeyboard.extras.FilePickerActivity picker =
                open(emoji.keyboard.emoticonkeyboard.extras.FilePickerActivity.class, asked.intent);
        android.widget.ListView files = picker.findViewById(R.id.file_picker_list);
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            // Rows are file names, so the file is matched by its name; a null view is passed
            // because the picker uses only the position.
            if (file.getName().equals(files.getAdapter().getItem(i))) {
                files.performItemClick(null, i, i);
            }
        }
        assertTrue(picker.isFinishing());
        // The picker's result code and intent are handed back to the screen that asked, as the
        // system would on finish.
        shadowOf(from).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle(100);
    }

    @Test
    public void aFontFileIsPickedAndASecondCustomFontNeedsAPurchase() throws Exception {
        grantStorage();
        File ttf = new File(android.os.Environment.getExternalStorageDirectory(), "mine.ttf");
        try (FileOutputStream o = new FileOutputStream(ttf)) {
            // A four-byte file with a .ttf name is enough, because the app only stores its path.
            o.write(new byte[] {0, 1, 0, 0});
        }
        start();
        drawer(1);
        FontSettingFragment font = (FontSettingFragment) tab(2);
        GridView fonts = font.getView().findViewById(R.id.font_gridview);
        // The font grid's "add" item is its last entry.
        int add = fonts.getAdapter().getCount() - 1;
        shadowOf(main).clearNextStartedActivities();
        click(fonts, add);
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        FontPickerActivity fontPicker = open(FontPickerActivity.class, asked.intent);
        android.widget.ListView rows = fontPicker.findViewById(R.id.font_picker_list);
        rows.performItemClick(null, 0, 0); // "from a file"
        pickFile(fontPicker, ttf);
        assertTrue(fontPicker.isFinishing());
        // The font picker's own result goes back to the main screen, which saves the font and
        // turns custom font on.
        shadowOf(main).receiveResult(asked.intent, shadowOf(fontPicker).getResultCode(), shadowOf(fontPicker).getResultIntent());
        idle(100);
        // What the keyboard's edit panel reads.
        assertTrue(FontSettingFragment.isCustomFontEnable(main));
        assertEquals(ttf.getAbsolutePath(), prefs.getString(FontSettingFragment.PREF_KEY_SELECT_FONT_FILE, null));
        // Choosing a font file clears the app-font preference.
        assertEquals(null, prefs.getString(FontSettingFragment.PREF_KEY_USE_APP_FONT, null));

        // The new font goes in just before "add", so "add" moves up by one.
        add++; // the new font went in before "add"
        shadowOf(main).clearNextStartedActivities();
        click(fonts, add);
        assertEquals(com.miriria.billing.BillingActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Purchase state is static, so it is reset in finally to keep it from leaking into later
        // tests.
        com.miriria.billing.BillingHelper.setPurchased(true);
        try {
            click(fonts, add);
            assertEquals(FontPickerActivity.class.getName(),
                    shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        } finally {
            com.miriria.billing.BillingHelper.setPurchased(false);
        }
    }

    @Test
    public void aFontAppsFontNamedLikeABuiltInOneIsAdded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The font list as the font page saves it, with the built-in Pacifico.
        try (FileOutputStream o = app.openFileOutput(FontSettingFragment.FONT_LIST_FILE, 0)) {
            // A saved list with one built-in font, type 3, whose package is this app.
            o.write(("[{\"type\":3,\"name\":\"Pacifico\",\"path\":\"fonts/pacifico.ttf\",\"packageName\":\""
                    + app.getPackageName() + "\"}]").getBytes());
        }
        File apk = new File(app.getCacheDir(), "fonts.apk");
        // A zip stands in for the font app's apk; its assets hold a font file with the same name
        // as the built-in one.
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new java.util.zip.ZipEntry("assets/fonts/pacifico.ttf"));
            zip.write(new byte[] {0, 1, 0, 0});
            zip.closeEntry();
        }
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = "com.example.fonts";
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.publicSourceDir = apk.getPath();
        // Installing the package info lets the receiver find the apk through the package manager.
        shadowOf(app.getPackageManager()).installPackage(info);

        new com.android.inputmethod.latin.kkuirearch.receiver.FontApplyReceiver().onReceive(app,
                new Intent().putExtra("keyboard_fonts_apply_from", "com.example.fonts"));
        String list = new String(java.nio.file.Files.readAllBytes(
                new File(app.getFilesDir(), FontSettingFragment.FONT_LIST_FILE).toPath()));
        // The message is the list itself, so a failure shows what was saved.
        assertTrue(list, list.contains("\"packageName\":\"com.example.fonts\""));
    }

    @Test
    public void likePromptShowsOnceBetweenDayOneAndThreeAndOnceMoreAfterDayThree() throws Exception {
        com.common.firebase.config.RemoteConfigManager.getInstance().remoteConfig.setValue("bool_rate_us_enable", "true");
        // One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000.
        long day = 24L * 60 * 60 * 1000;
        // Half a day since first use is too early for the prompt.
        prefs.edit().putLong("kk_keyboard_begin", System.currentTimeMillis() - day / 2).commit();
        org.robolectric.android.controller.ActivityController<KKEmojiSetupActivity> screen =
                Robolectric.buildActivity(KKEmojiSetupActivity.class).setup();
        assertEquals(0, prefs.getInt("like_dialog_show_count", 0)); // too early

        prefs.edit().putLong("kk_keyboard_begin", System.currentTimeMillis() - 2 * day).commit();
        // Pausing and resuming runs the check again with the new start time: 2 days shows it once.
        screen.pause().resume();
        assertEquals(1, prefs.getInt("like_dialog_show_count", 0));
        screen.pause().resume();
        assertEquals(1, prefs.getInt("like_dialog_show_count", 0)); // not twice before day three

        // Four days is past day three, so it shows a second time and then no more.
        prefs.edit().putLong("kk_keyboard_begin", System.currentTimeMillis() - 4 * day).commit();
        screen.pause().resume();
        assertEquals(2, prefs.getInt("like_dialog_show_count", 0));
        screen.pause().resume();
        assertEquals(2, prefs.getInt("like_dialog_show_count", 0));
    }
}
