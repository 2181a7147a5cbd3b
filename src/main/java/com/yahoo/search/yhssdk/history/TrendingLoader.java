/*
 * Keeps the history as one JSON array string in a private preferences file. Each public method
 * reads the whole array, changes the list in memory and writes it back. The methods hold the
 * instance lock, so calls on the shared instance run one at a time. add puts new entries at the
 * front, so load can take the newest matches by walking the list in order.
 */
package com.yahoo.search.yhssdk.history;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The local search history, kept in the app's preferences: one entry per query and source, the
 * newest first.
 */
public final class TrendingLoader {

    private static final String PREFS_NAME = "yssdk_search_history";
    private static final String KEY_ENTRIES = "entries";
    private static final int MAX_ENTRIES = 100;

    /**
     * Single shared instance, built from the application context, so it keeps no activity alive.
     */
    private static TrendingLoader instance;
    private final SharedPreferences prefs;

    private TrendingLoader(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized TrendingLoader getInstance(Context context) {
        if (instance == null) {
            instance = new TrendingLoader(context);
        }
        return instance;
    }

    private List<HistoryEntry> readAll() {
        List<HistoryEntry> entries = new ArrayList<>();
        try {
            // A missing key reads as an empty array. A malformed entry, or one without query or
            // source, throws and empties the whole list, even the entries parsed before it. A
            // missing time becomes 0.
            JSONArray array = new JSONArray(prefs.getString(KEY_ENTRIES, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                entries.add(new HistoryEntry(item.getString("query"), item.getString("source"),
                        item.optLong("time")));
            }
        } catch (JSONException e) {
            entries.clear();
        }
        return entries;
    }

    private void writeAll(List<HistoryEntry> entries) {
        JSONArray array = new JSONArray();
        try {
            for (HistoryEntry entry : entries) {
                array.put(new JSONObject().put("query", entry.query).put("source", entry.source)
                        .put("time", entry.time));
            }
        } catch (JSONException e) {
            // If building the array fails, nothing is written and the stored history stays as it
            // was.
            return;
        }
        prefs.edit().putString(KEY_ENTRIES, array.toString()).apply();
    }

    /**
     * The newest entries made from one of the sources, at most limit of them.
     */
    public synchronized List<HistoryEntry> load(int limit, List<String> sources) {
        List<HistoryEntry> result = new ArrayList<>();
        for (HistoryEntry entry : readAll()) {
            // The limit is checked before each add, so a limit of 0 or less returns an empty list.
            // A null sources list accepts every source.
            if (result.size() >= limit) {
                break;
            }
            if (sources == null || sources.contains(entry.source)) {
                result.add(entry);
            }
        }
        return result;
    }

    /**
     * Stores a search as the newest entry; an older entry with the same query and source is
     * dropped.
     */
    public synchronized void add(String query, String source) {
        List<HistoryEntry> entries = readAll();
        removeMatching(entries, query, source);
        entries.add(0, new HistoryEntry(query, source, System.currentTimeMillis()));
        // Drops the oldest entries from the tail: with 100 stored, adding a new pair makes 101 and
        // the last one is removed.
        while (entries.size() > MAX_ENTRIES) {
            entries.remove(entries.size() - 1);
        }
        writeAll(entries);
    }

    public synchronized void remove(HistoryEntry removed) {
        List<HistoryEntry> entries = readAll();
        // Matches on query and source only, so every stored entry of that pair goes, whatever its
        // time.
        removeMatching(entries, removed.query, removed.source);
        writeAll(entries);
    }

    private static void removeMatching(List<HistoryEntry> entries, String query, String source) {
        // Walks backward so that removing an element does not shift the ones still to be checked.
        for (int i = entries.size() - 1; i >= 0; i--) {
            HistoryEntry entry = entries.get(i);
            if (entry.query.equals(query) && entry.source.equals(source)) {
                entries.remove(i);
            }
        }
    }

    public synchronized void clear() {
        prefs.edit().remove(KEY_ENTRIES).apply();
    }
}
