// Stand-in for the caller-ID SDK, which no registry serves: no user profile is known.
package core;

import android.content.Context;

public class AppConfig {
    private static AppConfig instance;

    public AdProfile adConfig;
    public UserData userData;

    public static class Profile {
        public String gender;
    }

    public static class UserData {
        private Profile profile;

        public Profile getProfile() {
            return profile;
        }
    }

    public static synchronized AppConfig getInstance(Context context) {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }
}
