package emoji.keyboard.emoticonkeyboard.extras;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

/**
 * The older name of EventTracker, with the contact lookup the call screens use.
 */
public final class EventLogger {

    private EventLogger() {
    }

    public static void logEvent(Context context, String event) {
        EventTracker.logEvent(context, event);
    }

    public static int getVersionCode(Context context) {
        return EventTracker.getVersionCode(context);
    }

    public static int getVersionCode(Context context, String packageName) {
        return EventTracker.getVersionCode(context, packageName);
    }

    /** The contact name saved for a phone number, or null when the number is unknown. */
    public static String getContactName(Context context, String number) {
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            // No permission to read contacts: the number counts as unknown.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
