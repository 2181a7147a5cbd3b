/*
 * Drives the keyboard app's Backup / Restore screens under Robolectric the way a user would:
 * splash screen, sign-in, backup, restore, delete and scheduled backup. It then checks the files
 * that land in a temporary folder and the data brought back into preferences, clips and the user
 * dictionary. setUp resets the app's singletons and points the drive.dir system property at a
 * fresh folder, so each test starts signed out with no backups. The helpers replay Android's part
 * between the user's steps: they start the activities and the service the app asked for, hand the
 * sign-in screen's result back and pump the main looper. The service's work finishes later, so a
 * test runs the progress screen and the service, then waitFor polls for the outcome.
 */
package com.android.inputmethod.latin.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.kkuirearch.KKEmojiSetupActivity;
import com.android.inputmethod.latin.kkuirearch.SplashActivity;
import com.android.inputmethod.latin.kkuirearch.receiver.AlarmReceiver;
import com.brinefen.keyboard.R;
import com.common.google.SignInManager;
import com.common.google.drive.entity.GoogleDriveFile;
import com.google.android.gms.auth.api.signin.SignInHubActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Backup and restore to the Drive stand-in, from the main screen's Backup / Restore page. */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {
    /**
     * Each test gets a new folder, removed afterwards; it holds the drive folder and the .bk files
     * handed straight to restoreFromFile.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private File drive;
    /**
     * Kept so passSignInScreen can pause, stop and restart the main screen around the sign-in
     * result; only openBackupRestorePage sets it and main, so any helper that uses them needs that
     * call first.
     */
    private ActivityController<KKEmojiSetupActivity> mainController;
    private KKEmojiSetupActivity main;

    @Before
    public void setUp() throws Exception {
        ShadowChoreographer.setPaused(true);
        app = RuntimeEnvironment.getApplication();
        // Reports external storage as mounted, so any check of the storage state before writing
        // sees it available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        drive = tmp.newFolder("drive");
        // backups() lists the same folder, so what the app writes under this path is what the
        // tests count and read.
        System.setProperty("drive.dir", drive.getPath());
        // A fresh process: the app's singletons start empty.
        ReflectionHelpers.setStaticField(SignInManager.class, "instance", null);
        ReflectionHelpers.setStaticField(com.common.google.DriveManager.class, "instance", null);
        ReflectionHelpers.setStaticField(BackupRestoreManager.class, "sInstance", null);
        // mClipArray is static and outlives a single test in the same JVM, so earlier clips would
        // leak into the counts asserted later.
        LatinIME.mClipArray.clear();
        // The keyboard is enabled and chosen.
        ContentResolver cr = app.getContentResolver();
        // The package/class form is what the enabled and default input method settings hold; with
        // both set, the app sees its keyboard as enabled and chosen.
        String ime = app.getPackageName() + "/" + LatinIME.class.getName();
        Settings.Secure.putString(cr, Settings.Secure.ENABLED_INPUT_METHODS, ime);
        Settings.Secure.putString(cr, Settings.Secure.DEFAULT_INPUT_METHOD, ime);
    }

    @After
    public void tearDown() {
        // System properties are process-wide, so the path is cleared rather than left pointing at
        // a folder that TemporaryFolder deletes.
        System.clearProperty("drive.dir");
    }

    @Test
    public void backupLandsInTheDriveAndTheReportShowsItsPath() throws Exception {
        // The two quick responses and the clip "meet at 5" copied by signInWithData are what the
        // backup file must contain.
        signInWithData("[\"On my way\",\"Call you later\"]");

        Intent report = backUpFromBackupPage();
        File[] files = backups();
        assertEquals(1, files.length);
        // FAT storage refuses colons in a name.
        assertFalse(files[0].getName(), files[0].getName().contains(":"));
        String content = new String(Files.readAllBytes(files[0].toPath()), "UTF-8");
        assertTrue(content, content.contains("Call you later") && content.contains("meet at 5"));
        // The report screen is built from the very intent the progress screen asked for, so the
        // path it shows must be root folder, sub folder and file name, matching where the file
        // lies under drive.
        Activity reportScreen = Robolectric.buildActivity(BackupReportActivity.class, report).setup().get();
        assertEquals("/" + app.getString(R.string.cloud_root_folder_name) + "/"
                        + app.getString(R.string.cloud_sub_folder_name) + "/" + files[0].getName(),
                ((TextView) reportScreen.findViewById(R.id.bk_report_backup_file_path)).getText().toString());
    }

    @Test
    public void restoreListsTheBackupAndBringsBackWhatWasCleared() throws Exception {
        signInWithData("[\"On my way\",\"Call you later\"]");
        backUpFromBackupPage();
        // Removing the preference and clearing the clips below leaves nothing behind, so the
        // restored values can only come from the backup file.
        PreferenceManager.getDefaultSharedPreferences(app).edit().remove("pref_quick_response_list").apply();
        LatinIME.mClipArray.clear();

        showRestoreTab();
        ListView list = page(1).findViewById(R.id.backup_list);
        // One backup was made, so the list holds exactly one entry, and its displayName must equal
        // the file's name on disk.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(backups()[0].getName(), ((GoogleDriveFile) list.getAdapter().getItem(0)).displayName);
        page(1).findViewById(R.id.btn_restore).performClick();
        // md_positive is the confirm button of the dialog that the restore button opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.md_positive).performClick();
        Intent report = reportAfterProgress();
        assertEquals(1, report.getIntExtra("ProgressType", 0));
        assertEquals("[\"On my way\",\"Call you later\"]", PreferenceManager.getDefaultSharedPreferences(app)
                .getString("pref_quick_response_list", ""));
        // Only one text was copied, so exactly one clip comes back, with that text.
        assertEquals(1, LatinIME.mClipArray.size());
        assertEquals("meet at 5", LatinIME.mClipArray.get(0).mText);
    }

    @Test
    public void restoreOfABackupGoneFromTheDriveEndsItsService() throws Exception {
        signInWithData("[\"On my way\"]");
        backUpFromBackupPage();
        showRestoreTab();
        // The file is deleted after the list has loaded, so the list still offers it; the test
        // passes only if the service stops itself, and waitFor throws if it never does.
        backups()[0].delete();
        page(1).findViewById(R.id.btn_restore).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.md_positive).performClick();
        start(BRProgressActivity.class);
        final BackupAndRestoreService service = runService();
        waitFor(() -> shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void deleteModeRemovesTheTickedBackup() throws Exception {
        // No data is saved before signing in, so only the count of backup files matters here.
        openBackupRestorePage();
        signInFromBackupPage();
        backUpFromBackupPage();
        showRestoreTab();

        // The menu item switches the restore list to a DeleteFileAdapter, which the next assertion
        // checks.
        shadowOf(main).clickMenuItem(R.id.delete_page);
        final ListView list = page(1).findViewById(R.id.backup_list);
        assertTrue(list.getAdapter() instanceof DeleteFileAdapter);
        // The list needs a layout pass before getChildAt(0) returns the first row rather than
        // null.
        idle();
        list.performItemClick(list.getChildAt(0), 0, 0);
        page(1).findViewById(R.id.btn_delete).performClick();
        runService();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // no_file turns visible once the list has emptied, which ends the wait; both the
                // adapter and the folder must then hold nothing.
                return page(1).findViewById(R.id.no_file).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, backups().length);
    }

    @Test
    public void signInAndOutFromTheDrawerHeader() throws Exception {
        openBackupRestorePage();
        // While signed out, the backup tab shows the sign-in note.
        assertEquals(View.VISIBLE, page(0).findViewById(R.id.note_login).getVisibility());

        // A signed-out header click asks for the sign-in screen, which passSignInScreen answers.
        main.findViewById(R.id.nav_header_layout).performClick();
        passSignInScreen();
        assertEquals("local@localhost", ((TextView) main.findViewById(R.id.nav_header_login_text)).getText().toString());
        assertEquals(View.GONE, page(0).findViewById(R.id.note_login).getVisibility());

        // Once signed in, the header opens the entrance to sign out, and the dialog's positive
        // button confirms it.
        main.findViewById(R.id.nav_header_layout).performClick();
        main.findViewById(R.id.google_login_logout_entrance).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(app.getString(R.string.user_login_text),
                ((TextView) main.findViewById(R.id.nav_header_login_text)).getText().toString());
        assertEquals(View.VISIBLE, page(0).findViewById(R.id.note_login).getVisibility());
        // After signing out no account can be restored, so restoreAccount returns false.
        assertFalse(SignInManager.getInstance(app).restoreAccount());
    }

    @Test
    public void autoBackupAlarmReschedulesAndBacksUp() throws Exception {
        openBackupRestorePage();
        signInFromBackupPage();
        // Turning on the schedule opens a dialog; only confirming it sets the alarm.
        page(0).findViewById(R.id.bk_toggle_schedule).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.md_positive).performClick();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // With no unit or count saved, the alarm repeats once a day, 86,400,000 ms.
        assertEquals(TimeUnit.DAYS.toMillis(1), alarm.getIntervalMs());

        // Firing the alarm runs its receiver, which schedules the next alarm (checked not null)
        // and starts the backup service; waitFor then holds until one .bk file exists.
        alarms.fireAlarm(alarm);
        idle();
        assertNotNull(alarms.peekNextScheduledAlarm());
        runService();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return backups().length == 1;
            }
        });
    }

    @Test
    public void backupNeedsAChoiceAndLeavesOutWhatIsUnticked() throws Exception {
        signInWithData("[\"On my way\"]");
        // Each click unticks one of the three kinds of data; all three start ticked, so after
        // these clicks none is.
        page(0).findViewById(R.id.quick_response).performClick();
        page(0).findViewById(R.id.clip_board).performClick();
        page(0).findViewById(R.id.personal_dictionary).performClick();
        page(0).findViewById(R.id.btn_backup).performClick();
        // With nothing ticked the app shows a toast and never asks for the progress screen, so
        // started finds no intent.
        assertEquals(app.getString(R.string.toast_no_one_selected), ShadowToast.getTextOfLatestToast());
        assertNull(started(BRProgressActivity.class));

        // Ticking quick responses again leaves the clipboard unticked, so the file holds "On my
        // way" but not the clip "meet at 5".
        page(0).findViewById(R.id.quick_response).performClick();
        backUpFromBackupPage();
        String content = new String(Files.readAllBytes(backups()[0].toPath()), "UTF-8");
        assertTrue(content, content.contains("On my way") && !content.contains("meet at 5"));
    }

    @Test
    public void alarmWhileSignedOutReschedulesByHoursButBacksUpNothing() {
        // Unit hours with count 3 gives an interval of 3 × 3,600,000 = 10,800,000 ms, asserted
        // below.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("pref_auto_backup_unit", app.getString(R.string.hours))
                .putInt("pref_auto_backup_count", 3).putInt("pref_auto_backup_start_time", 0).apply();
        // The broadcast arrives with no account signed in, so it may reschedule but must not start
        // a backup.
        app.sendBroadcast(AlarmReceiver.createAutoBackupIntent(app));
        idle();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(TimeUnit.HOURS.toMillis(3), alarms.peekNextScheduledAlarm().getIntervalMs());
        // Drains every started service; none may be the backup service.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            assertFalse(BackupAndRestoreService.class.getName().equals(i.getComponent().getClassName()));
        }
    }

    @Test
    public void restoreKeepsWhatTheBackupDoesNotHold() throws Exception {
        // The backup's quickResponseList is an empty array while its clipTextList holds one clip:
        // the saved quick response must survive, and the clips go from ["old"] to ["new"], so the
        // clip list is replaced rather than merged.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("pref_quick_response_list", "[\"On my way\"]").apply();
        LatinIME.mClipArray.add(new LatinIME.ClipText("old"));
        File file = tmp.newFile("x.bk");
        Files.write(file.toPath(), "{\"clipTextList\":[{\"mText\":\"new\"}],\"quickResponseList\":[]}".getBytes("UTF-8"));
        BackupRestoreManager.getInstance(app).restoreFromFile(app, file.getPath());
        assertEquals("[\"On my way\"]", PreferenceManager.getDefaultSharedPreferences(app)
                .getString("pref_quick_response_list", ""));
        assertEquals(1, LatinIME.mClipArray.size());
        assertEquals("new", LatinIME.mClipArray.get(0).mText);
    }

    @Test
    public void clipsAndBackupsAreReadWholeAcrossTheReadBuffer() throws Exception {
        // After the odd-length start, a two-byte character straddles byte 1024.
        String text = new String(new char[1001]).replace('\0', '\u00e9');
        // The prefix [{"mText":" is 11 bytes and each é takes 2 in UTF-8, so character k spans
        // bytes 11+2k and 12+2k; for k = 506 these are bytes 1023 and 1024, so a 1024-byte read
        // ends mid-character. With {"clipTextList": in front the prefix is 27 bytes and k = 498
        // straddles the same boundary.
        String clips = "[{\"mText\":\"" + text + "\"}]";
        // getClipTextList reads this private app file (mode 0 is MODE_PRIVATE); the same JSON is
        // then wrapped as a backup for restoreFromFile.
        try (java.io.OutputStream out = app.openFileOutput("clip_text_list_file", 0)) {
            out.write(clips.getBytes("UTF-8"));
        }
        assertEquals(text, BackupRestoreManager.getInstance(app).getClipTextList(app).get(0).mText);
        File file = tmp.newFile("x.bk");
        Files.write(file.toPath(), ("{\"clipTextList\":" + clips + "}").getBytes("UTF-8"));
        BackupRestoreManager.getInstance(app).restoreFromFile(app, file.getPath());
        assertEquals(text, LatinIME.mClipArray.get(0).mText);
    }

    @Test
    public void restoreAddsOnlyTheDictionaryWordsThatAreMissing() throws Exception {
        // Registers Words under the user dictionary authority, so addWord and the restore both
        // reach its rows.
        Robolectric.setupContentProvider(Words.class, android.provider.UserDictionary.AUTHORITY);
        android.provider.UserDictionary.Words.addWord(app, "hello", 250, null, Locale.US);
        File file = tmp.newFile("x.bk");
        Files.write(file.toPath(), ("{\"userDictionaryList\":[{\"id\":\"7\",\"word\":\"hello\",\"locale\":\"en_US\"},"
                + "{\"id\":\"8\",\"word\":\"world\",\"locale\":\"en_US\"}]}").getBytes("UTF-8"));
        BackupRestoreManager.getInstance(app).restoreFromFile(app, file.getPath());
        // hello was already there, so the restore inserts only world; a duplicate would show hello
        // twice in the list.
        assertEquals("[hello/en_US, world/en_US]", Words.rows.toString());
    }

    /** The system's user dictionary, which Robolectric lacks: word rows in memory. */
    public static class Words extends ContentProvider {
        /**
         * Static so the test can read the rows after the restore; onCreate empties it when the
         * provider is set up.
         */
        static final List<String> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            rows.clear();
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Rows are returned as id, word, locale in that order whatever the projection names,
            // so the caller's projection must list three columns in that order; "hello/en_US" at
            // index 0 becomes {"1", "hello", "en_US"}.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < rows.size(); i++) {
                String[] row = rows.get(i).split("/");
                cursor.addRow(new Object[]{String.valueOf(i + 1), row[0], row[1]});
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values.getAsString(android.provider.UserDictionary.Words.WORD) + "/"
                    + values.getAsString(android.provider.UserDictionary.Words.LOCALE));
            // The appended id is the new row count, the same 1-based id that query gives that row.
            return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Returning 0 reports that no rows changed; rows is only added to.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void backupNamesLoseOnlyTheirExtension() {
        // Only the text after the last dot of the file name is cut, and colons inside the name are
        // kept.
        assertEquals("2026-01-02_10:20:30", BackupRestoreManager.getFileNameWithoutExtension("/a/b/2026-01-02_10:20:30.bk"));
        assertEquals("noext", BackupRestoreManager.getFileNameWithoutExtension("noext"));
        // The dot here sits in a directory name and the file name has none, so the whole string is
        // returned.
        assertEquals("dir.v1/file", BackupRestoreManager.getFileNameWithoutExtension("dir.v1/file"));
        // A null path yields an empty string rather than null.
        assertEquals("", BackupRestoreManager.getFileNameWithoutExtension(null));
    }

    // ---- helpers: the user's steps and Android's part in them ----

    /** The user copies a text while the keyboard runs: it becomes a clip. */
    private void copy(String text) {
        // The keyboard service is created first, so it is running when the primary clip changes;
        // idle then lets the change be delivered.
        Robolectric.buildService(LatinIME.class).create();
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("", text));
        idle();
    }

    private void openBackupRestorePage() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // The splash screen asks for the main screen; building it from that intent hands it
        // whatever the splash screen passed on, and visible() attaches its views so clicks reach
        // them.
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        mainController = Robolectric.buildActivity(KKEmojiSetupActivity.class, next).setup().visible();
        main = mainController.get();
        idle();
        // Item 13 of the drawer titles is the entry whose click leads to the page with btn_backup,
        // as the assertion below checks.
        clickText(main.getWindow().getDecorView(), app.getResources().getStringArray(R.array.nav_drawer_item_title)[13]);
        // The drawer closes before the page is shown.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        idle();
        assertNotNull(page(0).findViewById(R.id.btn_backup));
    }

    /** Saved quick responses and a copied text, then the Backup / Restore page with the user signed in. */
    private void signInWithData(String quickResponses) {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("pref_quick_response_list", quickResponses).apply();
        copy("meet at 5");
        openBackupRestorePage();
        signInFromBackupPage();
    }

    /** The backup button asks a signed-out user to sign in; the sign-in screen returns at once. */
    private void signInFromBackupPage() {
        // A signed-out click on backup asks for the sign-in screen instead of starting a backup.
        page(0).findViewById(R.id.btn_backup).performClick();
        passSignInScreen();
    }

    /** Backs up from the Backup tab; returns the intent that asks for the report screen. */
    private Intent backUpFromBackupPage() throws Exception {
        // With the user signed in, the same button starts the backup and asks for the progress
        // screen.
        page(0).findViewById(R.id.btn_backup).performClick();
        return reportAfterProgress();
    }

    /** Runs the progress screen and its service until the report screen is asked for. */
    private Intent reportAfterProgress() throws Exception {
        start(BRProgressActivity.class);
        runService();
        // The report screen is asked for only after the service has finished, so this waits on the
        // background work.
        return waitFor(new Callable<Intent>() {
            @Override
            public Intent call() {
                return started(BackupReportActivity.class);
            }
        });
    }

    /** The user swipes to the Restore tab, which lists the backups. */
    private void showRestoreTab() throws Exception {
        // page(-1) is the whole page with its tab strip, where the Restore tab's title can be
        // found.
        clickText(page(-1), app.getString(R.string.tab_restore));
        final ListView list = page(1).findViewById(R.id.backup_list);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter is set only once the backups are listed, which may come after the
                // tab is shown.
                return list.getAdapter() != null;
            }
        });
    }

    private void passSignInScreen() {
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SignInHubActivity.class.getName(), asked.intent.getComponent().getClassName());
        // The main screen leaves the foreground while the sign-in screen runs and comes back
        // afterwards, in the order Android would drive it.
        mainController.pause().stop();
        // Creating the sign-in screen from the intent the app sent lets it set its result at once;
        // that result is handed back to main.
        Activity hub = Robolectric.buildActivity(SignInHubActivity.class, asked.intent).create().get();
        shadowOf(main).receiveResult(asked.intent, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
        mainController.restart().start().resume();
        idle();
    }

    /** The Backup / Restore page (-1), or its backup (0) or restore (1) tab. */
    private View page(int tab) {
        Fragment page = main.getSupportFragmentManager().findFragmentByTag("BackupRestoreFragment");
        // Tab 0 or 1 is the position in the child fragment manager's list, so it follows the order
        // in which the tabs were added.
        return (tab < 0 ? page : page.getChildFragmentManager().getFragments().get(tab)).getView();
    }

    /** Clicks the item (the parent of the text view) that shows this text. */
    private static void clickText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // The first match's parent is clicked; with no match, get(0) throws and the test fails.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        ((View) found.get(0).getParent()).performClick();
    }

    /** The latest intent that started an activity of this class, or null. */
    private Intent started(Class<? extends Activity> type) {
        Intent found = null;
        // Drains the whole queue of started activities, keeping the last match; a second call for
        // the same class returns null unless the app asked again.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (type.getName().equals(i.getComponent().getClassName())) {
                found = i;
            }
        }
        return found;
    }

    /** Starts the activity of this class that the app asked for, as Android would. */
    private <T extends Activity> T start(Class<T> type) {
        // started drains the queue, so any other activities asked for until now are dropped.
        Intent intent = started(type);
        assertNotNull(type.getSimpleName() + " not started", intent);
        T a = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return a;
    }

    /** Runs the service that the app asked to start. */
    private BackupAndRestoreService runService() {
        Intent intent;
        // Skips any other started services; if the queue runs out first, assertNotNull fails.
        do {
            intent = shadowOf(app).getNextStartedService();
            assertNotNull(intent);
        } while (!BackupAndRestoreService.class.getName().equals(intent.getComponent().getClassName()));
        // Start id 1 with no flags, as for a first start; the service begins its work in
        // startCommand.
        BackupAndRestoreService service = Robolectric.buildService(BackupAndRestoreService.class, intent)
                .create().startCommand(0, 1).get();
        // From Android 8.1 a foreground notification needs a channel.
        assertNotNull(shadowOf(service).getLastForegroundNotification().getChannelId());
        return service;
    }

    /** The backup files in the Drive stand-in's folder. */
    private File[] backups() {
        File[] files = new File(drive, app.getString(R.string.cloud_root_folder_name) + "/"
                + app.getString(R.string.cloud_sub_folder_name)).listFiles(new java.io.FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".bk");
            }
        });
        // listFiles returns null while the folders do not exist yet, before the first backup.
        return files != null ? files : new File[0];
    }

    /**
     * Runs the main looper for 100 ms of its clock.
     */
    private static void idle() {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // What those tasks posted in turn, such as a broadcast's delivery.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** Lets the main looper and the background threads run until the value appears. */
    private static <T> T waitFor(Callable<T> value) throws Exception {
        // At most 500 rounds of an idle and a 10 ms sleep, so about 5 seconds of real time before
        // the timeout.
        for (int i = 0; i < 500; i++) {
            T v = value.call();
            // null or Boolean.FALSE mean not yet; any other value, such as true or an intent, is
            // returned.
            if (v != null && !Boolean.FALSE.equals(v)) {
                return v;
            }
            idle();
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }
}
