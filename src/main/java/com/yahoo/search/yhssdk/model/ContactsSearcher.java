/*
 * Reads contact names through the content resolver. Both lookups share query, which keeps up to
 * four rows holding the display name and lookup key, and returns an empty list when the read is
 * refused. createData asks for one exact name on the calling thread. SearchTask uses the contacts
 * filter URI in the background and passes any rows to the adapter under group key 2.
 */
package com.yahoo.search.yhssdk.model;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.yahoo.search.yhssdk.data.ResultMeta;
import com.yahoo.search.yhssdk.data.SearchAssistAdapter;
import com.yahoo.search.yhssdk.data.SearchAssistData;
import com.yahoo.search.yhssdk.data.SearchAssistResult;

import java.util.ArrayList;

/**
 * Suggests the contacts whose name matches the query. A row's info is the contact's lookup key.
 * Without the contacts permission there are no rows.
 */
public final class ContactsSearcher {

    private static final int MAX_RESULTS = 4;
    private static final String[] PROJECTION = {ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.Contacts.LOOKUP_KEY};

    private final Context context;
    private final SearchAssistAdapter adapter;

    public ContactsSearcher(Context context, SearchAssistAdapter adapter) {
        this.context = context;
        this.adapter = adapter;
    }

    private ArrayList<SearchAssistData> query(Uri uri, String selection, String[] args, String name) {
        ArrayList<SearchAssistData> rows = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, PROJECTION, selection, args, null);
            // moveToNext runs before the size check, so the loop ends once four rows are kept. A
            // null cursor gives no rows.
            while (cursor != null && cursor.moveToNext() && rows.size() < MAX_RESULTS) {
                String displayName = cursor.getString(0);
                // When a name is given, only rows whose display name equals it exactly, case
                // included, are kept, in addition to the selection.
                if (displayName != null && (name == null || name.equals(displayName))) {
                    rows.add(new SearchAssistData(null, displayName, 2, cursor.getString(1)));
                }
            }
        } catch (SecurityException e) {
            // no permission to read the contacts
        } finally {
            if (cursor != null) {
                // Closed in finally, so the cursor is released on a permission error and on an
                // early exit alike.
                cursor.close();
            }
        }
        return rows;
    }

    /**
     * The row of the contact with this exact name, or null when there is none.
     */
    public SearchAssistData createData(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        ArrayList<SearchAssistData> rows = query(ContactsContract.Contacts.CONTENT_URI,
                ContactsContract.Contacts.DISPLAY_NAME + " = ?", new String[]{name}, name);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public final class SearchTask extends AsyncTask<String, Void, ArrayList<SearchAssistData>> {

        @Override
        protected ArrayList<SearchAssistData> doInBackground(String... params) {
            if (params.length == 0 || TextUtils.isEmpty(params[0])) {
                return new ArrayList<>();
            }
            // The typed text is URI-encoded before it is appended, so spaces or slashes in a name
            // stay within one path segment.
            Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_FILTER_URI, Uri.encode(params[0]));
            return query(uri, null, null, null);
        }

        @Override
        protected void onPostExecute(ArrayList<SearchAssistData> rows) {
            if (!rows.isEmpty()) {
                adapter.updateResults(new SearchAssistResult(new ResultMeta(2), rows));
            }
        }
    }
}
