// Stand-in for the caller-ID SDK, which no registry serves: the targeting rules, kept as JSON.
package core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class TargetingNameLists {
    public List<TargetingEntry> entries = new ArrayList<TargetingEntry>();

    public static JSONObject toJson(TargetingNameLists lists) {
        JSONObject json = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            for (TargetingEntry e : lists.entries) {
                JSONObject o = new JSONObject();
                o.put("id", e.id);
                o.put("key", e.key);
                o.put("value", e.value);
                o.put("type", e.type);
                o.put("patterns", new JSONArray(e.patterns));
                array.put(o);
            }
            json.put("entries", array);
        } catch (JSONException e) {
            // Strings always go into a JSONObject.
        }
        return json;
    }

    public static TargetingNameLists fromJson(JSONObject json) {
        TargetingNameLists lists = new TargetingNameLists();
        JSONArray array = json.optJSONArray("entries");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o == null) {
                continue;
            }
            TargetingEntry e = new TargetingEntry();
            e.id = o.optString("id", null);
            e.key = o.optString("key", null);
            e.value = o.optString("value", null);
            e.type = o.optString("type", null);
            JSONArray patterns = o.optJSONArray("patterns");
            for (int j = 0; patterns != null && j < patterns.length(); j++) {
                e.patterns.add(patterns.optString(j));
            }
            lists.entries.add(e);
        }
        return lists;
    }
}
