// Stand-in for the caller-ID SDK, which no registry serves: what is known of the user for ad targeting, kept as JSON.
package core;

import org.json.JSONObject;

public class UserTargeting {
    public String age;
    public String gender;

    public static UserTargeting fromJson(JSONObject json) {
        UserTargeting t = new UserTargeting();
        t.age = json.optString("age", null);
        t.gender = json.optString("gender", null);
        return t;
    }
}
