package com.calldorado;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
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
import com.welveren.calldorado.CalldoradoManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CallerIdTest {
    private Application app;

    /** The phone's contacts as the contacts provider answers a phone lookup. */
    public static class Contacts extends ContentProvider {
        final List<Object[]> rows = new ArrayList<>();
        @Override public boolean onCreate() { return true; }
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
            rows.add(new Object[] {(long) rows.size() + 1, values.getAsString("number"), values.getAsString("name")});
            return uri;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() {
        ShadowChoreographer.setPaused(true);
        app = RuntimeEnvironment.getApplication();
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
    }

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
        CalldoradoManager.enableCalldorado(app);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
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

    private CallerIdActivity show(Intent intent) {
        BannerLoadingService service = Robolectric.buildService(BannerLoadingService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BannerLoadingService.class), service.onBind(null));
        ActivityController<CallerIdActivity> c = Robolectric.buildActivity(CallerIdActivity.class, intent).setup();
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        return c.get();
    }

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
        Intent started = endCall("5551234");
        assertNotNull(started);
        assertEquals(CallerIdActivity.class.getName(), started.getComponent().getClassName());
        CallerIdActivity activity = show(started);
        assertTrue(shows(activity.getWindow().getDecorView(), "5551234"));
    }
}
