// Stand-in for Firebase Remote Config, which no registry serves. There is no config server: values
// come from the defaults set through setDefaults and from values a test sets with setValue (the
// stand-in's own member, playing the server's part; such a value wins over the default at once).
// fetch() succeeds with nothing new.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class FirebaseRemoteConfig {
    public static final int VALUE_SOURCE_STATIC = 0;
    public static final int VALUE_SOURCE_DEFAULT = 1;
    public static final int VALUE_SOURCE_REMOTE = 2;

    private static final Pattern TRUE = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);
    private static final Pattern FALSE = Pattern.compile("^(0|false|f|no|n|off|)$", Pattern.CASE_INSENSITIVE);

    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new HashMap<String, String>();
    private final Map<String, String> remote = new HashMap<String, String>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public synchronized void setConfigSettings(FirebaseRemoteConfigSettings configSettings) {
        settings = configSettings;
    }

    /**
     * The info holds only the current settings, because the stub's FirebaseRemoteConfigInfo has no
     * fetch time or last fetch status; Firebase's info reports both.
     */
    public synchronized FirebaseRemoteConfigInfo getInfo() {
        final FirebaseRemoteConfigSettings current = settings;
        return new FirebaseRemoteConfigInfo() {
            @Override
            public FirebaseRemoteConfigSettings getConfigSettings() {
                return current;
            }
        };
    }

    public synchronized void setDefaults(Map<String, Object> values) {
        defaults.clear();
        if (values != null) {
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                Object value = entry.getValue();
                defaults.put(entry.getKey(), value instanceof byte[]
                        ? new String((byte[]) value, Charset.forName("UTF-8")) : String.valueOf(value));
            }
        }
    }

    /** Reads a defaults XML resource: a defaultsMap of entry elements, each with a key and a value. */
    public void setDefaults(int resourceId) {
        Map<String, Object> values = new HashMap<String, Object>();
        // The XML is read through the first FirebaseApp's context, or else through the current
        // application; if neither gives a context, no XML is read and the defaults are cleared,
        // whereas Firebase reads the resource through its app's context.
        Context context = appContext();
        if (context != null) {
            XmlResourceParser parser = context.getResources().getXml(resourceId);
            try {
                String tag = null;
                String key = null;
                String value = null;
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    if (event == XmlPullParser.START_TAG) {
                        tag = parser.getName();
                    } else if (event == XmlPullParser.END_TAG) {
                        if ("entry".equals(parser.getName())) {
                            if (key != null && value != null) {
                                values.put(key, value);
                            }
                            key = null;
                            value = null;
                        }
                        tag = null;
                    } else if (event == XmlPullParser.TEXT) {
                        if ("key".equals(tag)) {
                            key = parser.getText();
                        } else if ("value".equals(tag)) {
                            value = parser.getText();
                        }
                    }
                }
            } catch (Exception e) {
                // A malformed file leaves the entries read so far, as the SDK does.
            } finally {
                parser.close();
            }
        }
        setDefaults(values);
    }

    /** The stand-in's own member: a test sets the value that the config server would send. */
    public synchronized void setValue(String key, String value) {
        if (value == null) {
            remote.remove(key);
        } else {
            remote.put(key, value);
        }
    }

    public Task<Void> fetch() {
        return Tasks.forResult(null);
    }

    /**
     * The cache expiration is ignored because nothing is fetched; Firebase uses it to decide
     * whether a new fetch is needed.
     */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        return fetch();
    }

    public boolean activateFetched() {
        return false;
    }

    public String getString(String key) {
        return getValue(key).asString();
    }

    /**
     * The namespace is ignored here and in the other namespace overloads, so all keys share one
     * table; Firebase keeps separate values for each namespace.
     */
    public String getString(String key, String namespace) {
        return getString(key);
    }

    public boolean getBoolean(String key) {
        return getValue(key).asBoolean();
    }

    public boolean getBoolean(String key, String namespace) {
        return getBoolean(key);
    }

    public long getLong(String key) {
        return getValue(key).asLong();
    }

    public long getLong(String key, String namespace) {
        return getLong(key);
    }

    public double getDouble(String key) {
        return getValue(key).asDouble();
    }

    public byte[] getByteArray(String key) {
        return getValue(key).asByteArray();
    }

    public synchronized FirebaseRemoteConfigValue getValue(String key) {
        if (remote.containsKey(key)) {
            return new Value(remote.get(key), VALUE_SOURCE_REMOTE);
        }
        if (defaults.containsKey(key)) {
            return new Value(defaults.get(key), VALUE_SOURCE_DEFAULT);
        }
        return new Value("", VALUE_SOURCE_STATIC);
    }

    private static Context appContext() {
        List<FirebaseApp> apps = FirebaseApp.getApps(null);
        if (!apps.isEmpty()) {
            return apps.get(0).getApplicationContext();
        }
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    private static final class Value implements FirebaseRemoteConfigValue {
        private final String value;
        private final int source;

        Value(String value, int source) {
            this.value = value;
            this.source = source;
        }

        @Override
        public String asString() {
            return value;
        }

        @Override
        public boolean asBoolean() {
            if (source == VALUE_SOURCE_STATIC) {
                return false;
            }
            if (TRUE.matcher(value).matches()) {
                return true;
            }
            if (FALSE.matcher(value).matches()) {
                return false;
            }
            throw new IllegalArgumentException("[Value: " + value + "] cannot be interpreted as a boolean.");
        }

        @Override
        public long asLong() {
            if (source == VALUE_SOURCE_STATIC) {
                return 0L;
            }
            try {
                return Long.valueOf(value.trim());
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("[Value: " + value + "] cannot be converted to a long.");
            }
        }

        @Override
        public double asDouble() {
            if (source == VALUE_SOURCE_STATIC) {
                return 0D;
            }
            try {
                return Double.valueOf(value.trim());
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("[Value: " + value + "] cannot be converted to a double.");
            }
        }

        @Override
        public byte[] asByteArray() {
            return value.getBytes(Charset.forName("UTF-8"));
        }

        @Override
        public int getSource() {
            return source;
        }
    }
}
