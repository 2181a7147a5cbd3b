// Stand-in for the caller-ID SDK, which no registry serves: targeting key/value parameters, kept as JSON.
package core;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class CurrentTargeting {
    public ArrayList<String> params = new ArrayList<String>();

    public static CurrentTargeting fromJson(JSONObject json) {
        CurrentTargeting t = new CurrentTargeting();
        JSONArray array = json.optJSONArray("params");
        for (int i = 0; array != null && i < array.length(); i++) {
            t.params.add(array.optString(i));
        }
        return t;
    }
}
