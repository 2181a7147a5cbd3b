// Stand-in for the caller-ID SDK, which no registry serves: a contact the user named by hand.
package common;

import org.json.JSONException;
import org.json.JSONObject;

public class ManualContact {
    public String name;
    public String phone;

    public static JSONObject toJson(ManualContact contact) {
        JSONObject json = new JSONObject();
        try {
            json.put("name", contact.name);
            json.put("phone", contact.phone);
        } catch (JSONException e) {
            // Strings always go into a JSONObject.
        }
        return json;
    }
}
