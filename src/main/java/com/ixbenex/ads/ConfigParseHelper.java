/*
 * Reads optional native ad options from an ad slot's extras map. Every getter accepts a null map
 * and a missing or wrongly typed value, and then falls back to null, 0 or false instead of
 * throwing.
 */
package com.ixbenex.ads;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Reads the optional native ad options from an ad slot's extras.
 */
class ConfigParseHelper {

    static final String KEY_EXCLUDE_CLASS = "exclude_class";
    static final String KEY_SOCIAL_VIEW_ID = "social_view_id";
    static final String KEY_RATE_VIEW_ID = "rate_view_id";
    static final String KEY_ACTION_VIEW_ID = "action_view_id";
    static final String KEY_GOOGLE_TEST_ID = "google_test_id";
    static final String KEY_SYNC_LOAD_IMAGE = "sync_load_image";

    /**
     * The option may be a collection or a single string. For example, a list ["A", null, "B"]
     * gives {A, B}, and "A" alone gives {A}. Null elements are skipped, other elements become
     * strings through String.valueOf, and duplicates collapse. Any other type gives null.
     */
    static Set<String> getExcludeClassList(Map<String, Object> extras) {
        Object value = extras == null ? null : extras.get(KEY_EXCLUDE_CLASS);
        if (value instanceof Collection) {
            Set<String> classes = new HashSet<String>();
            for (Object name : (Collection<?>) value) {
                if (name != null) {
                    classes.add(String.valueOf(name));
                }
            }
            return classes;
        }
        if (value instanceof String) {
            Set<String> classes = new HashSet<String>();
            classes.add((String) value);
            return classes;
        }
        return null;
    }

    static int getSocialViewId(Map<String, Object> extras) {
        return getInt(extras, KEY_SOCIAL_VIEW_ID);
    }

    static int getRateViewId(Map<String, Object> extras) {
        return getInt(extras, KEY_RATE_VIEW_ID);
    }

    static int getActionViewId(Map<String, Object> extras) {
        return getInt(extras, KEY_ACTION_VIEW_ID);
    }

    static String getGoogleTestId(Map<String, Object> extras) {
        Object value = extras == null ? null : extras.get(KEY_GOOGLE_TEST_ID);
        return value instanceof String ? (String) value : null;
    }

    static boolean getSyncLoadImage(Map<String, Object> extras) {
        Object value = extras == null ? null : extras.get(KEY_SYNC_LOAD_IMAGE);
        // Only a Boolean true counts; the string "true" gives false.
        return value instanceof Boolean && (Boolean) value;
    }

    private static int getInt(Map<String, Object> extras, String key) {
        Object value = extras == null ? null : extras.get(key);
        // Only an Integer is taken. A Long or a string such as "12" gives 0, the same result as an
        // absent key.
        return value instanceof Integer ? (Integer) value : 0;
    }
}
