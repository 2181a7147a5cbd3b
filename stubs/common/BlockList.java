// Stand-in for the caller-ID SDK, which no registry serves: the blocked numbers, kept in the app's preferences.
package common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Construction copies all stored preferences into numbers; save rewrites the store with entries as
 * strings, leaving numbers unchanged.
 */
public class BlockList {
    private final SharedPreferences prefs;
    private final Map<String, Object> numbers = new HashMap<String, Object>();
    private final Map<String, Object> callLogAndContactNumbers = new HashMap<String, Object>();

    BlockList(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("calldorado.blocklist", Context.MODE_PRIVATE);
        numbers.putAll(prefs.getAll());
    }

    public Map<String, Object> getNumbers() {
        return numbers;
    }

    public Map<String, Object> getCallLogAndContactNumberMap() {
        return callLogAndContactNumbers;
    }

    public void save(Map<String, Object> entries) {
        SharedPreferences.Editor editor = prefs.edit().clear();
        for (Map.Entry<String, Object> e : entries.entrySet()) {
            editor.putString(e.getKey(), String.valueOf(e.getValue()));
        }
        editor.apply();
    }
}
