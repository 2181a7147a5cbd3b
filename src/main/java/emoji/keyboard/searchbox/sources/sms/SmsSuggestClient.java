/*
 * Searches SMS messages whose body contains the typed text and offers them as a suggestion source
 * named "sms". getSuggestions queries the SMS provider newest first and passes the rows to
 * loadEntries. loadEntries turns each row into an SmsEntry and, when the message has an address,
 * looks up the matching contact's name and photo. The list is then trimmed to the limit and
 * wrapped in an SmsResultCursor. The SMS cursor is closed before returning, so the result holds
 * only copied entries. Other overrides return fixed values or defer to AbstractSource, most after
 * logging their caller.
 */
package emoji.keyboard.searchbox.sources.sms;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.brinefen.keyboard.R;

import emoji.keyboard.searchbox.AbstractSource;
import emoji.keyboard.searchbox.Config;
import emoji.keyboard.searchbox.suggestion.SourceResult;
import emoji.keyboard.searchbox.suggestion.Suggestion;
import emoji.keyboard.searchbox.suggestion.SuggestionCursor;
import emoji.keyboard.searchbox.util.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

public final class SmsSuggestClient extends AbstractSource
{

    public SmsSuggestClient(Context context, Handler handler, TaskExecutor executor)
    {
        super(context, handler, executor);
    }

    /**
     * Returns the first frame that is neither native nor inside Thread as "[ file:method:line ]".
     * It returns null for a null array or when no frame qualifies.
     */
    private static String callerLocation(StackTraceElement elements[])
    {
        if (elements == null)
        {
            return null;
        }
        for (int index = 0; index < elements.length; index++)
        {
            StackTraceElement element = elements[index];
            if (!element.isNativeMethod() && !element.getClassName().equals(Thread.class.getName()))
            {
                return (new StringBuilder("[ ")).append(element.getFileName()).append(":").append(element.getMethodName()).append(":").append(element.getLineNumber()).append(" ]").toString();
            }
        }

        return null;
    }

    /**
     * Logs under the tag SmsSuggestClient; a missing location shows as the text "null".
     */
    private static void logCall(StackTraceElement elements[])
    {
        Log.d("SmsSuggestClient", (new StringBuilder(" log: ")).append(callerLocation(elements)).toString());
    }

    @Override
    public final Intent createVoiceWebSearchIntent(Bundle bundle)
    {
        logCall(Thread.currentThread().getStackTrace());
        return super.createVoiceWebSearchIntent(bundle);
    }

    @Override
    public final int getMaxShortcuts(Config config)
    {
        logCall(Thread.currentThread().getStackTrace());
        // Allows up to 10,000,000 shortcuts for this source.
        return 10000000;
    }

    @Override
    public final SourceResult getSuggestions(String userQuery, int limit)
    {
        logCall(Thread.currentThread().getStackTrace());
        
        Cursor cursor = null;
        try {
            logCall(Thread.currentThread().getStackTrace());
            // The body is matched as a substring, so "hi" becomes "%hi%". Rows are sorted by date
            // descending, newest first, and at most limit entries are returned.
            cursor = getContext().getContentResolver().query(SMS_URI, PROJECTION,
                    SELECTION, new String[] { "%"+userQuery+"%" }, SORT_ORDER);

            // loadEntries returns null for a null or empty cursor, which leads to the null result
            // below.
            List<SmsEntry> list = loadEntries(cursor);
            // A limit of zero or less keeps every entry. The sublist is copied into a new
            // ArrayList because a subList view stays backed by the full list.
            if (list != null && limit > 0 && list.size() > limit)
            {
                list = new ArrayList<SmsEntry>(list.subList(0, limit));
            }
            // Null, rather than an empty cursor, signals that nothing matched.
            if (list != null && list.size() > 0)
            {
                return new SmsResultCursor(this, userQuery, list);
            }
            return null;
        } finally
        {
            // Closes the SMS cursor on every path, including exceptions; by this point every
            // needed value has been copied into the entries.
            if (cursor != null)
            {
                cursor.close();
            }
        }
    }

    @Override
    public final SuggestionCursor refreshShortcut(String shortcutId, String extraData)
    {
        logCall(Thread.currentThread().getStackTrace());
        // Shortcuts are never refreshed; every call returns null.
        return null;
    }

    @Override
    public final SuggestionCursor getSuggestions(String userQuery, int limit, boolean onlySource)
    {
        // The onlySource flag is dropped, and the SourceResult is returned as a SuggestionCursor.
        return getSuggestions(userQuery, limit);
    }

    @Override
    public final String getName()
    {
        logCall(Thread.currentThread().getStackTrace());
        return "sms";
    }

    @Override
    public final boolean isVersionCodeCompatible(int versionCode)
    {
        logCall(Thread.currentThread().getStackTrace());
        return super.isVersionCodeCompatible(versionCode);
    }

    @Override
    public final Intent createVoiceSearchIntent(Bundle bundle)
    {
        logCall(Thread.currentThread().getStackTrace());
        // Returns a bare MAIN intent, with no component or data.
        Intent intent = new Intent("android.intent.action.MAIN");
        return intent;
    }

    @Override
    public final boolean canRead()
    {
        logCall(Thread.currentThread().getStackTrace());
        return true;
    }

    @Override
    public final String getKey()
    {
        logCall(Thread.currentThread().getStackTrace());
        return "sms";
    }

    @Override
    public final String getSuggestPackage()
    {
        logCall(Thread.currentThread().getStackTrace());

        // Unlike the key and the label, the suggest package is the application's own package name.
        return getContext().getApplicationContext().getPackageName();
    }

    @Override
    public final int getVersionCode()
    {
        logCall(Thread.currentThread().getStackTrace());
        return super.getVersionCode();
    }

    @Override
    public final Drawable getSourceIcon()
    {
        logCall(Thread.currentThread().getStackTrace());
        return getContext().getResources().getDrawable(getSourceIconResource());
    }

    @Override
    public final Uri getSourceIconUri()
    {
        logCall(Thread.currentThread().getStackTrace());
        return Uri.parse((new StringBuilder("android.resource://")).append(getContext().getApplicationContext().getPackageName()).append("/").append(getSourceIconResource()).toString());
    }

    @Override
    public final Suggestion getRoot()
    {
        logCall(Thread.currentThread().getStackTrace());
        return super.getRoot();
    }

    @Override
    public final int getSourceIconResource()
    {
        logCall(Thread.currentThread().getStackTrace());
        return R.mipmap.search_app_icon;
    }

    @Override
    public final boolean voiceSearchEnabled()
    {
        logCall(Thread.currentThread().getStackTrace());
        return super.voiceSearchEnabled();
    }

    @Override
    public final String getLogName()
    {
        return "sms";
    }

    @Override
    public final ComponentName getIntentComponent()
    {
        logCall(Thread.currentThread().getStackTrace());

        // SmsResultCursor returns this one fixed component for every suggestion, alongside the
        // SENDTO action and the per-entry smsto: data.
        return new ComponentName("com.android.mms", "com.android.mms.ui.ComposeMessageActivity");
    }

    @Override
    public final CharSequence getLabel()
    {
        logCall(Thread.currentThread().getStackTrace());
        return "sms";
    }

    @Override
    public final CharSequence getHint()
    {
        logCall(Thread.currentThread().getStackTrace());
        return "sms";
    }

    @Override
    public final boolean queryAfterZeroResults()
    {
        logCall(Thread.currentThread().getStackTrace());
        return false;
    }

    @Override
    public final boolean includeInAllSources()
    {
        logCall(Thread.currentThread().getStackTrace());
        return true;
    }

    @Override
    public final String getDefaultIntentAction()
    {
        logCall(Thread.currentThread().getStackTrace());
        // The default action is MAIN, while each entry built by loadEntries carries SENDTO
        // instead.
        return "android.intent.action.MAIN";
    }

    private List<SmsEntry> loadEntries(Cursor cursor)
    {
        // Returns null rather than an empty list when the cursor is missing or empty;
        // getSuggestions turns that into a null result.
        if (cursor == null || cursor.getCount() <= 0)
        {
            return null;
        }
        ArrayList<SmsEntry> entries = new ArrayList<SmsEntry>();
        // Start before the first row so that the loop reads every row
        cursor.moveToPosition(-1);
        while (cursor.moveToNext())
        {
            SmsEntry smsEntry = new SmsEntry();

            // Columns are looked up by name on each row; every one read here is listed in
            // PROJECTION.
            String address = cursor.getString(cursor.getColumnIndex("address"));
            smsEntry.address = address;
            smsEntry.body = cursor.getString(cursor.getColumnIndex("body"));
            smsEntry.person = cursor.getString(cursor.getColumnIndex("person"));
            smsEntry.threadId = cursor.getString(cursor.getColumnIndex("thread_id"));
            int type = cursor.getInt(cursor.getColumnIndex("type"));
            String typeIcon;

            // Type 1 and type 2 each pick a different fixed icon string; any other type leaves the
            // second icon null.
            if (type == 1)
            {
                typeIcon = "2131231554";
            } else
            {
                typeIcon = null;
                if (type == 2)
                {
                    typeIcon = "2131231555";
                }
            }
            smsEntry.typeIcon = typeIcon;
            // Only messages with a non-empty address get a contact lookup, so each such row costs
            // one extra provider query.
            if (!TextUtils.isEmpty(address))
            {
                Uri filterUri = ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI;
                String projection[] = {"display_name", "data1", "photo_uri"};
                // The address is appended as the last path segment of the phone filter URI, and
                // the contacts provider filters phone entries by it.
                Uri lookupUri = Uri.withAppendedPath(filterUri, address);
                Cursor contactCursor = getContext().getContentResolver().query(lookupUri, projection, null, null, null);
                if (contactCursor != null)
                {
                    try
                    {
                        // Only the first matching contact is used. With no match, displayName and
                        // photoUri stay null, and the cursor falls back to the address and the
                        // default icon.
                        if (contactCursor.moveToFirst())
                        {
                            smsEntry.displayName = contactCursor.getString(contactCursor.getColumnIndex("display_name"));
                            smsEntry.photoUri = contactCursor.getString(contactCursor.getColumnIndex("photo_uri"));
                        }
                    }
                    finally
                    {
                        if (contactCursor != null)
                        {
                            contactCursor.close();
                        }
                    }
                }
            }
            // Each entry uses SENDTO; with the smsto: data built by SmsResultCursor, it starts a
            // message to that address.
            smsEntry.intentAction = "android.intent.action.SENDTO";

            entries.add(smsEntry);
        }

        return entries;
    }

    public static final Uri SMS_URI = Uri.parse("content://sms/");
    /**
     * Columns requested from the provider; loadEntries reads only thread_id, address, body, person
     * and type.
     */
    private static final String PROJECTION[] = {
            "thread_id",
            "address",
            "body",
            "date",
            "date_sent",
            "person",
            "protocol",
            "read",
            "reply_path_present",
            "seen",
            "service_center",
            "status",
            "subject",
            "type",

    };
    /**
     * Holds one placeholder, bound to the wildcard-wrapped query text.
     */
    private String SELECTION = "body LIKE ?";
    /**
     * Puts the newest messages first, which decides which entries survive the limit cut in
     * getSuggestions.
     */
    private String SORT_ORDER = "date DESC";
}
