/*
 * These Robolectric tests drive the caller-id flow end to end. Phone-state broadcasts go ringing,
 * then off-hook, then idle; the banner-loading service that the idle state starts is run, and the
 * activity is built from the intent that service starts. Views are then inspected through the
 * decor view tree. An in-memory contacts provider, registered under the contacts authority,
 * answers phone lookups, so a number inserted before the call can come back with a name. Search
 * screens are built straight from intent extras holding JSON items, and follow-up rows are chosen
 * by writing config preferences before a screen is shown.
 */
package com.calldorado;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.widget.Button;
import android.widget.ImageButton;
import com.calldorado.ui.TabBarView;
import org.json.JSONArray;
import org.json.JSONObject;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.webkit.WebView;
import com.calldorado.ui.views.LinearListView;
import common.SdkManager;
import android.widget.ImageView;
import com.calldorado.ui.QuickActionView;
import com.calldorado.ui.views.CustomRatingBar;
import org.robolectric.shadows.ShadowDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calldorado.android.ad.BannerLoadingService;
import com.calldorado.ui.CallerIdActivity;
import com.calldorado.ui.HeaderView;
import com.brinefen.keyboard.TestUtil;
import com.welveren.calldorado.CalldoradoManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Native graphics mode has Robolectric draw views with real rendering instead of no-op stubs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CallerIdTest {
    /**
     * The Robolectric application rebuilt for each test; its shadow records broadcasts and the
     * services and activities started, and the helpers read those records.
     */
    private Application app;

    /** The phone's contacts as the contacts provider answers a phone lookup. */
    public static class Contacts extends ContentProvider {
        /**
         * Each row is {id, number, name}; the number is matched as stored, so only digit-only
         * numbers can ever equal the digit-stripped lookup segment.
         */
        final List<Object[]> rows = new ArrayList<>();
        @Override public boolean onCreate() { return true; }
        /**
         * Takes the lookup URI's last path segment, removes every non-digit and compares it with
         * each row's number; a segment of "555-9876" becomes "5559876" and matches a row stored as
         * "5559876". In each matching row, every requested column gets the name if it is
         * DISPLAY_NAME and the row id otherwise. No match, or a URI with no last segment, gives an
         * empty cursor with the requested columns.
         */
        @Override public Cursor query(Uri uri, String[] projection, String sel, String[] args, String order) {
            String number = uri.getLastPathSegment();
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : rows) {
                if (number != null && number.replaceAll("\\D", "").equals(row[1])) {
                    Object[] out = new Object[projection.length];
                    for (int i = 0; i < projection.length; i++) {
                        out[i] = ContactsContract.PhoneLookup.DISPLAY_NAME.equals(projection[i]) ? row[2] : row[0];
                    }
                    cursor.addRow(out);
                }
            }
            return cursor;
        }
        @Override public Uri insert(Uri uri, ContentValues values) {
            // Keeps only the "number" and "name" values and ignores the URI, so any insert through
            // the resolver to this authority lands here; the id is taken before the add, so the
            // first row gets 1.
            rows.add(new Object[] {(long) rows.size() + 1, values.getAsString("number"), values.getAsString("name")});
            return uri;
        }
        @Override public String getType(Uri uri) { return null; }
        /**
         * Delete and update change nothing and report zero rows.
         */
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() {
        // With the choreographer paused, frame callbacks wait until the main looper's clock moves,
        // which is why the helpers idle for a span of time instead of only draining queued work.
        ShadowChoreographer.setPaused(true);
        app = RuntimeEnvironment.getApplication();
        // Registers a new provider, with empty rows, for each test, so contact lookups and inserts
        // through the app's resolver reach the in-memory rows.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        // Each test stands for a new process: the support library's snackbar queue would still wait on an earlier test's snackbar.
        ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(getClass().getClassLoader(),
                "android.support.design.widget.SnackbarManager"), "snackbarManager", null);
    }

    /**
     * Sends the system's phone-state broadcast; the incoming number is added only when one is
     * given, which here is only for the ringing state, and the 100 ms idle lets receivers handle
     * one state before the next is sent.
     */
    private void phoneState(String state, String number) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state);
        if (number != null) {
            intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        }
        app.sendBroadcast(intent);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** Rings, is answered and hangs up; runs the started service; returns what it started. */
    private Intent endCall(String number) {
        // The SDK is enabled and the looper idled before the call, so its receivers are set up
        // when the phone states arrive.
        CalldoradoManager.enableCalldorado(app);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return hangUp(number);
    }

    /**
     * Sends the states of an answered call in order. It returns null when idle started no service,
     * as when caller id is off. Otherwise it checks that the service is the banner-loading one,
     * runs its start command with start id 1, idles a second and returns the next started
     * activity, which may itself be null.
     */
    private Intent hangUp(String number) {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, number);
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        Intent service = shadowOf(app).getNextStartedService();
        if (service == null) {
            return null;
        }
        assertEquals(BannerLoadingService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(BannerLoadingService.class, service).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * A new banner-loading service's binder is registered for bind requests before the activity is
     * built, so it is in place when the activity's lifecycle runs. The activity then goes through
     * setup and becomes visible, and the one-second idle lets delayed work and frames finish.
     */
    private CallerIdActivity show(Intent intent) {
        BannerLoadingService service = Robolectric.buildService(BannerLoadingService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BannerLoadingService.class), service.onBind(null));
        ActivityController<CallerIdActivity> c = Robolectric.buildActivity(CallerIdActivity.class, intent).setup().visible();
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        return c.get();
    }

    /**
     * A depth-first walk that is true when any TextView in the subtree is itself VISIBLE and has
     * text containing the given string as a substring; only the view's own visibility is checked,
     * not its parents'.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE
                && String.valueOf(((TextView) view).getText()).contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void endedCallOpensCallerIdScreenForTheNumber() {
        // The number passed in becomes the incoming-number extra of the ringing broadcast, so the
        // screen has to show the same digits.
        Intent started = endCall("5551234");
        assertNotNull(started);
        assertEquals(CallerIdActivity.class.getName(), started.getComponent().getClassName());
        CallerIdActivity activity = show(started);
        assertTrue(shows(activity.getWindow().getDecorView(), "5551234"));
        // The header's close button shows its icon and closes the screen.
        ImageView close = ((HeaderView) find(activity.getWindow().getDecorView(), HeaderView.class, null, null)).closeButton;
        assertNotNull(close.getDrawable());
        close.performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * Returns the first view, in depth-first pre-order, that is of the type, has an equal tag when
     * one is given and shows the text when one is given. An Integer tag such as 0 is compared with
     * equals, so it matches a view tagged with the boxed 0. A ViewGroup that matches through a
     * descendant's text is returned before its children. Returns null when nothing matches.
     */
    private static View find(View view, Class<?> type, Object tag, String text) {
        if (type.isInstance(view) && (tag == null || tag.equals(view.getTag()))
                && (text == null || shows(view, text))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type, tag, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void endedCallFromAContactShowsTheContact() {
        ContentValues contact = new ContentValues();
        contact.put("number", "5559876");
        contact.put("name", "Ada Lovelace");
        // The contact is inserted before the call, so the lookup on the ended call's number finds
        // its name.
        app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, contact);
        CallerIdActivity activity = show(endCall("5559876"));
        assertTrue(shows(activity.getWindow().getDecorView(), "Ada Lovelace"));
    }

    @Test
    public void quickActionsCallTextAndSaveTheNumber() {
        CallerIdActivity activity = show(endCall("5551234"));
        // Permissions are granted after the screen is shown but before the taps, so each tap
        // starts its activity directly instead of asking first.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_CONTACTS);
        View decor = activity.getWindow().getDecorView();
        QuickActionView row = (QuickActionView) find(decor, QuickActionView.class, null, null);
        // The row's image buttons are told apart by tags 0, 1 and 2, tried here as call, text and
        // save.
        find(row, ImageView.class, 0, null).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:5551234", call.getDataString());
        find(row, ImageView.class, 1, null).performClick();
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals("sms:5551234", sms.getDataString());
        find(row, ImageView.class, 2, null).performClick();
        Intent save = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContactsContract.Intents.Insert.ACTION, save.getAction());
        assertEquals("5551234", save.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        // The contacts app saves it and answers; the save button becomes "add to the contact".
        ContentValues contact = new ContentValues();
        contact.put("number", "5551234");
        contact.put("name", "Grace Hopper");
        app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, contact);
        // The contact is inserted before RESULT_OK is delivered for the save intent, so a lookup
        // the screen makes when it gets the result can find the number.
        shadowOf(activity).receiveResult(save, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(shows(decor, "Contact saved"));
        find(row, ImageView.class, 2, null).performClick();
        // The second save tap starts its intent for a result, so it is read from the for-result
        // queue, and its request code is checked as it stands.
        ShadowActivity.IntentForResult add = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(889, add.requestCode);
        assertEquals("5551234", add.intent.getStringExtra(ContactsContract.Intents.Insert.PHONE));
    }

    @Test
    public void callTappedBeforeThePermissionDialsOnceGranted() {
        // No permission is granted in this test, so the first tap cannot dial yet.
        CallerIdActivity activity = show(endCall("5551234"));
        QuickActionView row = (QuickActionView) find(activity.getWindow().getDecorView(), QuickActionView.class, null, null);
        find(row, ImageView.class, 0, null).performClick();
        // Only the permission request starts; the call waits for the answer.
        assertFalse(Intent.ACTION_DIAL.equals(shadowOf(activity).getNextStartedActivity().getAction()));
        // The shadow's record of the activity's last permission request; its code and permissions
        // are handed back unchanged to the activity's callback.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // The callback is called directly with a single GRANTED entry, after the application
        // itself holds the permissions.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("tel:5551234", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void adViewFallsThroughToNoFill() {
        show(endCall("5551234"));
        // Ten seconds of looper time let the ad loading run through each delayed step until it
        // reports no fill.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertTrue(TestUtil.sent("com.calldorado.fabrictest.nofill"));
    }

    @Test
    public void disabledCallerIdOpensNoScreen() {
        // Enabling and then disabling leaves caller id off, so hangUp finds no started service and
        // returns null.
        CalldoradoManager.enableCalldorado(app);
        CalldoradoManager.disableCalldorado(app);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertNull(hangUp("5551234"));
    }

    /** The follow-up rows the SDK's config names for a screen type (its server would send them). */
    private void followUps(int screenType, String rows) {
        // Stores the comma-separated row codes under "follow_ups_" plus the screen type; commit
        // writes them at once, before the screen reads them. For example, followUps(6,
        // "110,160,180,190") stores that list under follow_ups_6.
        SdkManager.getInstance(app).config.preferences.edit().putString("follow_ups_" + screenType, rows).commit();
    }

    private View row(CallerIdActivity activity, String text) {
        // Checks only the direct children of the first LinearListView in the tree; it returns null
        // when none shows the text, and the tests use that null to assert that a row is absent.
        LinearListView list = (LinearListView) find(activity.getWindow().getDecorView(), LinearListView.class, null, null);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Idles half a second so a dialog opened by the click is showing; it returns the latest dialog
     * shown, which may be an earlier one if the click opened none.
     */
    private static Dialog click(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void followUpRowsMailRemindAskTheNameAndSearchTheWeb() {
        // Four row codes are written, and the test then finds four rows by their texts.
        followUps(6, "110,160,180,190");
        CallerIdActivity activity = show(endCall("5551234"));
        View decor = activity.getWindow().getDecorView();
        row(activity, "Send e-mail").performClick();
        assertEquals(Intent.ACTION_SENDTO, shadowOf(activity).getNextStartedActivity().getAction());

        Dialog reminder = click(row(activity, "Set a reminder"));
        ListView options = (ListView) find(reminder.getWindow().getDecorView(), ListView.class, null, null);
        // Picks the second option of the reminder list; its radio button is found by the id the
        // row uses.
        options.getChildAt(1).performClick();
        assertTrue(((RadioButton) options.getChildAt(1).findViewById(2000)).isChecked());
        click(find(reminder.getWindow().getDecorView(), Button.class, null, "Set reminder"));
        assertFalse(reminder.isShowing());
        assertTrue(shows(decor, "Reminder set"));
        // A new reminder dialog starts with no choice, so Set alone sets nothing.
        Dialog again = click(row(activity, "Set a reminder"));
        click(find(again.getWindow().getDecorView(), Button.class, null, "Set reminder"));
        // The dialog stays open because no option was picked in this new dialog.
        assertTrue(again.isShowing());
        again.dismiss();

        Dialog ask = click(row(activity, "Help us identify"));
        ((EditText) find(ask.getWindow().getDecorView(), EditText.class, null, null)).setText("Bob's Pizza");
        click(find(ask.getWindow().getDecorView(), Button.class, null, "Submit"));
        assertFalse(ask.isShowing());
        // The typed name has to reach the broadcast's extra.
        assertTrue(sentExtra("com.calldorado.android.intent.CONTACT_MANUAL", "contact-manual-data").contains("Bob's Pizza"));

        Dialog web = click(row(activity, "Search the web"));
        WebView page = (WebView) find(web.getWindow().getDecorView(), WebView.class, null, null);
        // The web dialog's WebView loads a search for the call's number.
        assertEquals("http://www.google.com/search?q=5551234", shadowOf(page).getLastLoadedUrl());
    }

    /**
     * Returns the string extra of the first broadcast with the action, which may be null. When no
     * broadcast with that action was sent, it returns "", so a contains check on the result fails
     * as an assertion.
     */
    private String sentExtra(String action, String extra) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return intent.getStringExtra(extra);
            }
        }
        return "";
    }

    @Test
    public void businessSearchTabsShowNearbyEntriesAndTheRatingWithItsComment() throws Exception {
        // Row codes for two screen types are written before the search screen is built.
        followUps(7, "220,220");
        followUps(5, "170");
        JSONArray items = new JSONArray();
        // Three business items, each with its number as both id and only phone, and the same
        // street and city.
        for (String[] r : new String[][] {{"Joe's Garage", "5550001"}, {"Ann's Bakery", "5550002"}, {"Bob's Pizza", "5550003"}}) {
            items.put(new JSONObject().put("name", r[0]).put("business", true).put("id", r[1])
                    .put("phones", new JSONArray().put(r[1]))
                    .put("addresses", new JSONArray().put(new JSONObject().put("street", "Main St").put("city", "Town"))));
        }
        // The screen is built straight from these extras instead of through a call; the search
        // JSON is {"items":[...]}.
        Intent search = new Intent(app, CallerIdActivity.class).putExtra("screen_type", 5).putExtra("zone", "aftercall")
                .putExtra("isSearch", true).putExtra("search", new JSONObject().put("items", items).toString());
        CallerIdActivity activity = show(search);
        TabBarView tabs = (TabBarView) find(activity.getWindow().getDecorView(), TabBarView.class, null, null);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        // target/CallerIdActivity.png: the start command can't show this screen (it needs the SDK's extras and the bound service).
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        TestUtil.png(activity.getWindow().getDecorView(), "CallerIdActivity");
        // In the first tab the first item has no row, while the third one has.
        assertNull(row(activity, "Joe's Garage"));
        assertNotNull(row(activity, "Bob's Pizza"));
        // The row's ImageButton dials that item's own phone number.
        find(row(activity, "Ann's Bakery"), ImageButton.class, null, null).performClick();
        assertEquals("tel:5550002", shadowOf(activity).getNextStartedActivity().getDataString());

        // The second tab hides the items' rows and shows the rating row.
        tabs.getChildAt(1).performClick();
        assertNull(row(activity, "Ann's Bakery"));
        // The rating goes through two dialogs: a score of 4 is set, and submitting opens a comment
        // dialog whose own submit sends the rating request.
        Dialog rating = click(row(activity, "Rate this caller"));
        ((CustomRatingBar) find(rating.getWindow().getDecorView(), CustomRatingBar.class, null, null)).setScore(4f);
        Dialog comment = click(find(rating.getWindow().getDecorView(), Button.class, null, "Submit"));
        ((EditText) find(comment.getWindow().getDecorView(), EditText.class, null, null)).setText("Quick and friendly");
        click(find(comment.getWindow().getDecorView(), Button.class, null, "Submit"));
        assertFalse(comment.isShowing());
        assertTrue(TestUtil.sent("com.calldorado.android.intent.SEND_RATING_REQ"));
        assertTrue(shows(activity.getWindow().getDecorView(), "Thanks for your feedback"));

        // Going back to the first tab brings the item rows back.
        tabs.getChildAt(0).performClick();
        assertNotNull(row(activity, "Ann's Bakery"));
    }

    @Test
    public void spamCallerScreenWarnsFriends() throws Exception {
        followUps(8, "150");
        // A single item marked as spam, with one phone and no name.
        JSONObject spammer = new JSONObject().put("spam", true).put("phones", new JSONArray().put("5550666"));
        Intent search = new Intent(app, CallerIdActivity.class).putExtra("screen_type", 2).putExtra("zone", "aftercall")
                .putExtra("isSearch", true).putExtra("search", new JSONObject().put("items", new JSONArray().put(spammer)).toString());
        CallerIdActivity activity = show(search);
        row(activity, "Warn your friends").performClick();
        Intent warn = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, warn.getAction());
        // The warning's shared text has to begin with the spammer's number.
        assertTrue(warn.getStringExtra(Intent.EXTRA_TEXT).startsWith("Watch out for calls from 5550666."));
    }
}
